package com.selvarix.texturehelper;

import java.util.HashMap;
import java.util.TreeMap;
import java.util.Vector;

import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.ui.activity.BaseGameActivity;

/**
 * This class allows asset based textures to be combined into a single atlas
 * 
 */
public class TextureHelper {

    private static final int PADDING = 2;
    private final BaseGameActivity mContext;
    private final Vector<TextureHelperAtlas> textureAtlasHelpers = new Vector<TextureHelperAtlas>();
    private final HashMap<String, TextureHelperData> textureDatas = new HashMap<String, TextureHelperData>();
    /**
     * Sorts by the area stored in textureDatas, so every key added to the sorted map must be in
     * textureDatas first.
     */
    TextureComparator textureComparator = new TextureComparator(textureDatas);
    TreeMap<String, TextureHelperData> sortedTextureDatas = new TreeMap<String, TextureHelperData>(
            textureComparator);

    private final int atlasBaseWidth = 1024;
    private final int atlasBaseHeight = 1024;

    public TextureHelper(BaseGameActivity context) {
        mContext = context;
    }

    /**
     * Adds a texture to the loader
     * 
     * @param textureName
     *            A unique name for the texture
     * @param filename
     *            The filename of the texture.
     * @param width
     *            The width of the texture
     * @param height
     *            The height of the texture
     */
    public void addTexture(String textureName, String filename, int width,
            int height) {
        this.addTexture(textureName, filename, width, height, 0, 0);
    }

    /**
     * Adds a sprite sheet or animation
     * 
     * @param textureName
     * @param filename
     * @param width
     * @param height
     * @param tileX
     * @param tileY
     */
    public void addTexture(String textureName, String filename, int width,
            int height, int tileX, int tileY) {
        if (width > atlasBaseWidth || height > atlasBaseHeight) {
            throw new IllegalArgumentException(
                    "Texture dimentions exceeds base atlas size");
        }
        TextureHelperData data = new TextureHelperData();
        data.filename = filename;
        data.name = textureName;
        data.width = width;
        data.height = height;
        data.tileX = tileX;
        data.tileY = tileY;
        data.area = width * height;
        textureDatas.put(textureName, data);
    }

    /**
     * Returns a previously loaded texture
     * 
     * @param textureName
     * @return the texture region
     * @throws IllegalArgumentException if no texture could be found
     */
    public ITextureRegion getTexture(String textureName) {
        TextureHelperData textureData = textureDatas.get(textureName);
        if (textureData == null) {
            throw new IllegalArgumentException("Unable to locate texture '"
                    + textureName + "'");
        } else {
            return textureData.textureRegion;
        }
    }

    /**
     * Returns a previously loaded tiled texture (animation/spritesheet)
     * 
     * @param textureName
     * @return a tiled texture or null if no texture could be found
     */
    public TiledTextureRegion getTiledTexture(String textureName) {
        TextureHelperData textureData = textureDatas.get(textureName);
        if (textureData == null || textureData.tileX < 1
                || textureData.tileY < 1) {
            return null;
        } else {
            return (TiledTextureRegion) textureData.textureRegion;
        }
    }

    /**
     * Loads the textures.
     * 
     * @throws Exception
     */
    public void loadTextures() throws Exception {

        // Largest textures are packed first because the comparator orders by descending area.
        sortedTextureDatas.putAll(textureDatas);

        // Create initial atlas
        TextureHelperAtlas startingAtlas = new TextureHelperAtlas(atlasBaseWidth,
                atlasBaseHeight);
        textureAtlasHelpers.add(startingAtlas);

        // Put all of the resources onto atlases
        for (TextureHelperData data : sortedTextureDatas.values()) {
            // Textures loaded by an earlier call keep their region and are not packed again.
            if (!data.isLoaded) {

                // Try to insert resources onto an atlas
                for (int x = 0; x < textureAtlasHelpers.size(); x++) {
                    TextureHelperAtlas atlasHelper = textureAtlasHelpers.get(x);
                    // An atlas made into a texture by an earlier call is full at its size.
                    if (atlasHelper.textureAtlas != null) {
                        continue;
                    }

                    atlasHelper.packTexture(data, PADDING);

                    if (data.atlasHelper != null) {
                        break;
                    }
                }

                // If the texture didn't make it onto an existing atlas then
                // make and fill a new atlas
                if (data.atlasHelper == null) {
                    // Create a new atlas and pack the current resource
                    // onto it. Throw an exception if the resource is too
                    // large to fit onto the atlas
                    TextureHelperAtlas newAtlas = new TextureHelperAtlas(
                            atlasBaseWidth, atlasBaseHeight);
                    textureAtlasHelpers.add(newAtlas);
                    newAtlas.packTexture(data, PADDING);

                    // A fresh atlas is 1024x1024 and addTexture rejects anything larger, so
                    // reaching this needs the padding to push a texture past the atlas edge.
                    if (data.atlasHelper == null) {
                        throw new Exception("Unable to insert texture into an atlas");
                    }
                }
            }
        }

        // Create all of the textures
        for (int x = 0; x < textureAtlasHelpers.size(); x++) {
            TextureHelperAtlas atlasHelper = textureAtlasHelpers.get(x);
            // An earlier call's atlas keeps its texture, which stays loaded.
            if (atlasHelper.textureAtlas != null) {
                continue;
            }
            // Sized to the used extent rather than 1024x1024; for example, a single 300x200
            // texture at 0,0 gives a 300x200 atlas.
            atlasHelper.textureAtlas = new BitmapTextureAtlas(
                    mContext.getTextureManager(), atlasHelper.maxWidth,
                    atlasHelper.maxHeight, TextureOptions.BILINEAR_PREMULTIPLYALPHA);

            atlasHelper.textureAtlas.addEmptyTextureAtlasSource(0, 0,
                    atlasHelper.maxWidth, atlasHelper.maxHeight);
        }


        // Create all of the texture regions
        for (TextureHelperData data : sortedTextureDatas.values()) {
            if (!data.isLoaded) {

                ITextureRegion textureRegion;

                // If it's an animation
                if (data.tileX >= 1 && data.tileY >= 1) {
                    textureRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(
                            data.atlasHelper.textureAtlas, mContext, data.filename, data.offsetX,
                            data.offsetY, data.tileX, data.tileY);
                    
                    // Only a texture larger than declared fails; a smaller one is accepted and
                    // leaves unused space in its slot.
                    if (textureRegion.getWidth() * data.tileX  > data.width) {
                        throw new Exception(data.filename + " width of "
                                + data.width
                                + " doesn't match actual size ("
                                + textureRegion.getWidth() * data.tileX + ")");
                    }
                    if (textureRegion.getHeight() * data.tileY > data.height) {
                        throw new Exception(data.filename + " height of "
                                + data.height
                                + " doesn't match actual size ("
                                + textureRegion.getHeight() * data.tileY + ")");
                    }
                    
                } else {
                    // If it's a regular image
                    textureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
                                    data.atlasHelper.textureAtlas, mContext,
                                    data.filename, data.offsetX, data.offsetY);
                    if (textureRegion.getWidth() > data.width) {
                        throw new Exception(data.filename + " width of "
                                + data.width
                                + " doesn't match actual size ("
                                + textureRegion.getWidth() + ")");
                    } else if (textureRegion.getHeight() > data.height) {
                        throw new Exception(data.filename + " height of "
                                + data.height
                                + " doesn't match actual size ("
                                + textureRegion.getHeight() + ")");
                    }
                }
                
                // Stores the region and marks the texture loaded; a later call skips every texture
                // marked here.
                data.textureRegion = textureRegion;
                data.isLoaded = true;
            }
        }

        // Load all of the textures
        for (int x = 0; x < textureAtlasHelpers.size(); x++) {
            TextureHelperAtlas atlasHelper = textureAtlasHelpers.get(x);
            atlasHelper.textureAtlas.load();
        }
    }
}
