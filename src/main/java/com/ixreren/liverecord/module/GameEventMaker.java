/*
 * Returns a new GameEventInfo on each call, with every field at its default.
 */
package com.ixreren.liverecord.module;

public class GameEventMaker {
	public GameEventInfo make()
	{
		return new GameEventInfo();
	}
}
