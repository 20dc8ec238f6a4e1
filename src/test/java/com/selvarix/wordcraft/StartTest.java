package com.selvarix.wordcraft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.selvarix.texturehelper.TextureHelperAtlas;
import com.selvarix.texturehelper.TextureHelperData;
import com.selvarix.wordcraft.scene.DashScene;

import java.util.List;

import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.junit.Test;

public class StartTest extends AppTestBase {
	@Test
	public void showsLoginWithoutSavedSessionAndDashboardWithOne() throws Exception {
		launch(null);
		assertSame(WordCraft.loginScene, WordCraft.mScene);
		assertSame(WordCraft.loginScene, app.getEngine().getScene());
		// Regions are sized from the asset images: one letter tile of the 9x3 sheet.
		assertEquals(100, WordCraft.tilesTexture.getWidth(), 0);

		// A later load packs only the new textures, onto a new atlas; the loaded atlases stay.
		List<TextureHelperAtlas> atlases = field(WordCraft.mTextureHelper, "textureAtlasHelpers");
		BitmapTextureAtlas first = atlases.get(0).textureAtlas;
		WordCraft.mTextureHelper.addTexture("later", "ui-loader.png", 512, 64);
		WordCraft.mTextureHelper.loadTextures();
		// The atlas packed earlier is the same object, so its textures were not repacked.
		assertSame(first, atlases.get(0).textureAtlas);
		assertNotNull(WordCraft.mTextureHelper.getTexture("later"));

		launchAs("alice");
		assertSame(WordCraft.dashScene, app.getEngine().getScene());
		assertSame(WordCraft.dashScene.mHud, WordCraft.mZoomCamera.getHUD());
		// The dashboard fills in after the scene is set, so its children are awaited.
		waitFor(() -> ((DashScene) WordCraft.mScene).getChildCount() > 0);
	}

	/**
	 * Packs a texture of this size with 2 as padding, the gap apart() checks.
	 */
	private static TextureHelperData packed(TextureHelperAtlas atlas, int width, int height) {
		TextureHelperData data = new TextureHelperData();
		data.width = width;
		data.height = height;
		atlas.packTexture(data, 2);
		return data;
	}

	/**
	 * True when the two rectangles are at least 2 pixels apart along some axis.
	 */
	private static boolean apart(TextureHelperData a, TextureHelperData b) {
		return a.offsetX + a.width + 2 <= b.offsetX || b.offsetX + b.width + 2 <= a.offsetX
				|| a.offsetY + a.height + 2 <= b.offsetY || b.offsetY + b.height + 2 <= a.offsetY;
	}

	@Test
	public void packedTexturesKeepTheirPaddingFromEachOther() {
		// The second is too tall, by less than its padding, for the space beside the first.
		TextureHelperAtlas atlas = new TextureHelperAtlas(1024, 1024);
		TextureHelperData a = packed(atlas, 600, 100), b = packed(atlas, 100, 102), c = packed(atlas, 700, 50);
		assertTrue(apart(a, b) && apart(a, c) && apart(b, c));
	}
}
