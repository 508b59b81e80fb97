/*
 * Stand-in for the Cocos2d-x engine's Cocos2dxWebViewHelper: only its name is used here.
 */
package org.cocos2dx.lib;

public class Cocos2dxWebViewHelper {
}
