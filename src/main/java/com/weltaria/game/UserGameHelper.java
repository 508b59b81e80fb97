/*
 * JNI bridge: both methods are implemented in native code and throw UnsatisfiedLinkError until the
 * game's native library is loaded.
 */
package com.weltaria.game;

/**
 * Hands the video state and the video reward to the game's C++ code.
 */
public class UserGameHelper {

	public static native void setVideoButtonStatus(int status);

	public static native void afterVideo(int videoFlag);
}
