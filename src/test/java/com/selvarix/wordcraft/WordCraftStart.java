package com.selvarix.wordcraft;

import org.junit.Test;

/**
 * The start: runs the game server stand-in, points WordCraft at it, launches WordCraft under
 * Robolectric and prints the scene it shows. Run by: mvn -q test -Dtest=WordCraftStart
 */
public class WordCraftStart extends AppTestBase {
	@Test
	public void start() {
		// With no saved session this shows the login scene.
		launch(null);
		System.out.println("WordCraft shows " + WordCraft.mScene.getClass().getSimpleName() + " against the game server stand-in at " + server.getUrl());
	}
}
