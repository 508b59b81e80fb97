/*
 * Slot kinds for feed ads; UNKNOW stands for no scene.
 */
package com.weltaria.game.feed;

/**
 * Where a feed ad shows in the game: the start scene's icons, the end scene's icons or its big ad.
 */
public enum GameAdsBtnType {
	UNKNOW, START_SCENE_ICON, OVER_SCENE_ICON, OVER_SCENE_BIG
}
