package com.selvarix.wordcraft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.selvarix.wordcraft.scene.DashScene;

import org.junit.Test;

public class StartTest extends AppTestBase {
	@Test
	public void showsLoginWithoutSavedSessionAndDashboardWithOne() {
		launch(null);
		assertSame(WordCraft.loginScene, WordCraft.mScene);
		assertSame(WordCraft.loginScene, app.getEngine().getScene());
		// Regions are sized from the asset images: one letter tile of the 9x3 sheet.
		assertEquals(100, WordCraft.tilesTexture.getWidth(), 0);

		launchAs("alice");
		assertSame(WordCraft.dashScene, app.getEngine().getScene());
		assertSame(WordCraft.dashScene.mHud, WordCraft.mZoomCamera.getHUD());
		waitFor(() -> ((DashScene) WordCraft.mScene).getChildCount() > 0);
	}
}
