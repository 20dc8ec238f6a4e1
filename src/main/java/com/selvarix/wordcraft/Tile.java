/*
 * A sprite for one letter tile on the board or in the rack. It picks its texture from whether it
 * is blank or special and its frame from its letter. Touch handling runs a drag: a press moves the
 * tile into the tile manager's hover layer, moving the finger drags it, and releasing drops it
 * onto a rack slot or a board cell. Special tiles pulse in alpha between 1.0 and 0.8, 1.2 s each
 * way, for as long as the tile exists.
 */
package com.selvarix.wordcraft;

import com.selvarix.util.Point2D;

import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class Tile extends AnimatedSprite {

  /**
   * The letter chosen for a blank tile; empty until one is chosen, and used in place of mLetter
   * for the frame and the played letter.
   */
  public String mBlankLetter = "";

  public boolean mIsOnBoard = true;

  private int id;
  // x,y in terms of grid positions
  public int xPos;
  public int yPos;
  public int height;
  // letter on this tile.
  public String mLetter;
  public boolean mGrabbed = false;
  /**
   * Only tiles with this flag set can be picked up; drags of other tiles return false so the touch
   * is not consumed.
   */
  public boolean mIsMoveable = false;
  /**
   * Used by the game-state sync to mark rack tiles that are missing from the server's list so they
   * can be removed.
   */
  public boolean pendingDelete = false;

  public Tile(float pX, float pY, VertexBufferObjectManager vbom, String letter,
      boolean isSpecial) {
    super(pX, pY, getTileTexture(letter, isSpecial), vbom);
    mLetter = letter;
    setAnimationIndex();

    if (isSpecial) {
      LoopEntityModifier entityModifier = new LoopEntityModifier(
          new SequenceEntityModifier(new AlphaModifier(1.2f, 1.0f, 0.8f),
              new AlphaModifier(1.2f, 0.8f, 1.0f)));
      this.registerEntityModifier(entityModifier);
    }
  }

  private static TiledTextureRegion getTileTexture(String letter, boolean isSpecial) {
    // A "-" letter marks a blank tile and takes priority over the special flag.
    if (letter.equalsIgnoreCase("-")) {
      return WordCraft.blankTilesTexture;
    }
    else if (isSpecial) {
      return WordCraft.specialTilesTexture;
    }
    else {
      return WordCraft.tilesTexture;
    }
  }

  public int getId() {
    return id;
  }

  boolean isBlank() {
    return mLetter.equalsIgnoreCase("-");
  }

  public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX,
      final float pTouchAreaLocalY) {
    // No tile reacts to touch while the game scene shows a child scene such as a dialog.
    if (WordCraft.mGameScene.hasChildScene())
      return false;
    switch (pSceneTouchEvent.getAction()) {
    case TouchEvent.ACTION_DOWN:
      if (mIsMoveable == false)
        return false;
      WordCraft.grabbedTile = this;
      clearEntityModifiers();
      resetScale();
      if (mIsOnBoard) {
        WordCraft.tileManager.moveBoardToHover(this);
        // The board-to-hover move is followed by converting the event to camera-scene coordinates,
        // which places the grabbed tile relative to the camera rather than the zoomed board. The
        // -50 offsets shift the sprite from the touch point.
        WordCraft.mZoomCamera.convertSceneToCameraSceneTouchEvent(pSceneTouchEvent);
        setPosition(pSceneTouchEvent.getX() - 50, pSceneTouchEvent.getY() - 50);
        if (isBlank()) {
          // Refreshes the frame from the current letter after the tile leaves the board.
          setAnimationIndex();
        }
      }
      else {
        WordCraft.tileManager.moveRackToHover(this);
        // Raises the grabbed rack tile above its neighbours, which requires the HUD to re-sort its
        // children.
        this.setZIndex(100);
        WordCraft.mGameHud.sortChildren();
      }
      this.setScale(1.0f);
      this.setAlpha(0.8f);
      WordCraft.mThis.playSound(WordCraft.mThis.tilePickupSound);
      mGrabbed = true;
      break;

    case TouchEvent.ACTION_MOVE:
      if (mIsMoveable == false) {
        return false;
      }
      if (mGrabbed) {
        this.setPosition(pSceneTouchEvent.getX() - 50, pSceneTouchEvent.getY() - 50);
      }
      else {
        return false;
      }
      break;

    case TouchEvent.ACTION_CANCEL:
    case TouchEvent.ACTION_UP:
      if (mGrabbed) {
        mGrabbed = false;
        WordCraft.grabbedTile = null;
        this.setScale(1.0f);
        // The camera coordinates are captured before the event is converted back to scene
        // coordinates: the camera Y decides rack or board, and the scene coordinates give the
        // board cell.
        final float cameraX = pSceneTouchEvent.getX();
        final float cameraY = pSceneTouchEvent.getY();
        WordCraft.mZoomCamera.convertCameraSceneToSceneTouchEvent(pSceneTouchEvent);
        onDropped(pSceneTouchEvent, cameraX, cameraY);

        WordCraft.mThis.playSound(WordCraft.mThis.tileDropSound);
        // Returning false here, unlike the true used elsewhere, leaves the release unconsumed by
        // this tile.
        return false;
      }
      break;
    }
    return true;
  }

  private void resetScale() {
    if (mIsOnBoard)
      setScale(1.0f);
    else {
      setScale(0.65f);
    }
  }

  protected void onDropped(final TouchEvent pSceneTouchEvent, final float cameraX,
      final float cameraY) {
    // A drop in the bottom 150 pixels of the camera goes to the rack. The slot is camera X divided
    // by 65, rounded down, so a drop at x=200 targets slot 3.
    if (cameraY > WordCraft.CAMERA_HEIGHT - 150) {
      WordCraft.mThis.runOnUpdateThread(new Runnable() {
        public void run() {
          int pos = (int) Math.floor(cameraX / 65);
          WordCraft.tileManager.moveHoverToRack(Tile.this, pos);
        }
      });
    }
    else {
      int xPos = WordCraft.mGame.mBoard.sceneXtoBoardX(pSceneTouchEvent.getX());
      int yPos = WordCraft.mGame.mBoard.sceneYtoBoardY(pSceneTouchEvent.getY());
      // Grid coordinates are clamped to 0..12; a drop computed at column 15 lands in column 12,
      // and one at -2 lands in column 0.
      xPos = Math.max(0, xPos);
      xPos = Math.min(12, xPos);
      yPos = Math.max(0, yPos);
      yPos = Math.min(12, yPos);

      if (!WordCraft.tileManager.canBePlayedOn(xPos, yPos)) {
        // An occupied or unplayable cell is swapped for a nearby free one found by the tile
        // manager.
        Point2D newPos = WordCraft.tileManager.getFreeTileNearPos(xPos, yPos);
        xPos = (int) newPos.x;
        yPos = (int) newPos.y;
      }
      final int xPosF = xPos;
      final int yPosF = yPos;
      // The move changes the entity tree, so it runs on the engine's update thread. For a blank,
      // the letter chooser opens only after the tile is placed.
      WordCraft.mThis.runOnUpdateThread(new Runnable() {
        public void run() {
          WordCraft.tileManager.moveHoverToBoard(Tile.this, xPosF, yPosF);
          if (isBlank()) {
            WordCraft.mThis.showChooseTile(Tile.this);
          }
        }
      });
    }
  }

  public void setAnimationIndex() {
    String letter = mLetter;
    // A chosen blank letter takes precedence for the frame. The frame is the letter's index in
    // tileArray, matched in lower case. A letter not found there leaves the current frame
    // unchanged.
    if (mBlankLetter.length() > 0) {
      letter = mBlankLetter;
    }
    int idx = WordCraft.tileArray.indexOf(letter.toLowerCase());
    if (idx != -1) {
      this.setCurrentTileIndex(idx);
    }
  }

  public void setId(int id) {
    this.id = id;
  }

  public String getUsedLetter() {
    // For a blank this returns the chosen letter, which is empty if none has been picked yet;
    // otherwise it returns the tile's own letter.
    return isBlank() ? mBlankLetter : mLetter;
  }

}
