package com.unity3d.player;

/** Stand-in for the Unity engine that hosts the game: a message to the game is printed. */
public class UnityPlayer {
	public static void UnitySendMessage(String gameObject, String method, String message) {
		System.out.println("UnitySendMessage " + gameObject + " " + method + " " + message);
	}
}
