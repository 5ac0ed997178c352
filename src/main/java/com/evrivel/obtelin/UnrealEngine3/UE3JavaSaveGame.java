package com.evrivel.obtelin.UnrealEngine3;

import java.nio.charset.StandardCharsets;
import java.util.TreeSet;

/**
 * The save data kept in the cloud: a set of entries, one a line. unionWith merges save data read
 * from the cloud into it; toBytes gives the entries in order, one a line, as UTF-8.
 */
public class UE3JavaSaveGame
{
	private final TreeSet<String> entries = new TreeSet<String>();

	public synchronized byte[] toBytes()
	{
		return String.join("\n", entries).getBytes(StandardCharsets.UTF_8);
	}

	public synchronized void unionWith(byte[] data)
	{
		for (String entry : new String(data, StandardCharsets.UTF_8).split("\n"))
		{
			if (!entry.isEmpty())
			{
				entries.add(entry);
			}
		}
	}
}
