package com.selvarix.wordcraft;

import com.selvarix.util.Point2D;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;

/**
 * Owns every tile by id, the 7-slot rack and a 13x13 grid of stacks; board tiles live in the game
 * scene, rack tiles in the HUD, and every move keeps mTiles, the rack array, the stacks and the
 * scene graph in step.
 */
public class TileManager 
{
	/**
	 * Static but set by each constructor, so the rack row follows the camera height of the latest
	 * TileManager; it stays 0 until one is built.
	 */
	private static float MYTILE_UI_START;

	private final Map<Integer, Tile> mTiles = new HashMap<Integer, Tile>();
	private final Tile myRackTiles[] = new Tile[7];
	private final TileStack mBoardTiles[][];

	/**
	 * Constructor that sets up the mBoardTiles array.
	 */
	public TileManager()
	{
		mBoardTiles = new TileStack[13][13];

		for(int x = 0; x < 13; x++)
		{
			for(int y = 0; y < 13; y++)
			{
				mBoardTiles[x][y] = new TileStack();
			}
		}
		// Rack row sits 150 plus 17.5 above the bottom, e.g. a camera height of 800 gives 632.5.
		MYTILE_UI_START = WordCraft.CAMERA_HEIGHT - 150 - 17.5f;
	}

	/**
	 * Add a tile to the board.
	 * @param tilex the X position of the tile in terms of array position (0,0 for example).
	 * @param tiley the Y position of the tile in terms of array position (0,0 for example).
	 * @param tileletter the tile letter.
	 * @param tileBlankLetter the tile letter when it's a loaned blank.
	 * @param tileheight the tile height relative to xy stack. -1 will use stack height.
	 * @param tileid the unique tile ID.
	 * @param tilemoveable if the tile should be moveable from default (normally true).
	 * @return the added tile.
	 */
	public Tile addBoardTile(int tilex, int tiley, String tileletter,  String tileBlankLetter, int tileheight, int tileid, boolean tilemoveable, boolean tileIsGlowing)
	{
		if(tileheight == -1)
			tileheight = mBoardTiles[tilex][tiley].size();

		// Each stack level lifts the tile 6 units, so height 2 at column 3 draws at x 306 and y
		// 204 - 12 for row 2.
		Tile tile = new Tile(getBoardXOffset(tilex), getBoardYOffset(tiley)-(tileheight*6), WordCraft.mThis.getVertexBufferObjectManager(), tileletter, tileIsGlowing);

		tile.height = tileheight;
		tile.xPos = tilex;
		tile.yPos = tiley;
		tile.setId(tileid);
		// Z index follows stack height so higher tiles draw over lower ones once sortChildren
		// runs.
		tile.setZIndex(tileheight+1);
		tile.mIsOnBoard = true;
		tile.mIsMoveable = tilemoveable;
		tile.setColor(1, 1, 1, 1);
		tile.mBlankLetter = tileBlankLetter;
		// A non-empty blank letter means a loaned blank, which needs its animation frame
		// refreshed.
		if(!"".equals(tileBlankLetter))
			tile.setAnimationIndex();

		WordCraft.mGameScene.attachChild(tile);
		if(tilemoveable)
			WordCraft.mGameScene.registerTouchArea(tile);
		WordCraft.mGameScene.sortChildren();
		mTiles.put(tileid, tile);
		// The index is clamped to the stack size so a height past the top appends instead of
		// throwing.
		int idx = tileheight;
		if(idx > mBoardTiles[tilex][tiley].size())
			idx = mBoardTiles[tilex][tiley].size();
		mBoardTiles[tilex][tiley].add(idx, tile);
		
		WordCraft.mThis.onTileChange();
		WordCraft.mGame.mBoard.onBoardChanged();

		return tile;
	}

	/**
	 * Gets the actual non-map based x offset for a board tile.
	 * @param tilex
	 * @return the real x offset.
	 */
	private int getBoardXOffset(int tilex)
	{
		// Board cells are 102 units apart; column 0 starts at 0.
		return ((tilex)*102);
	}

	/**
	 * Gets the actual non-map based y offset for a board tile.
	 * @param tiley
	 * @return the real y offset.
	 */
	private int getBoardYOffset(int tiley)
	{
		return ((tiley)*102);
	}

	/**
	 * Adds a rack tile to the hud.
	 * @param tilex the position in the rack.
	 * @param tileLetter letter of the tile.
	 * @param tileid Unique ID of the tile.
	 * @return the added Tile.
	 */
	public Tile addRackTile(int tilex, String tileLetter, int tileid, boolean tileIsGlowing)
	{
		//Can we use tilex?
		tilex = getRackPosition(tilex);

		Tile tile = new Tile(0, MYTILE_UI_START, WordCraft.mThis.getVertexBufferObjectManager(), tileLetter, tileIsGlowing);
		tile.setId(tileid);
		tile.mIsOnBoard = false;
		tile.mIsMoveable = true;
		tile.setScale(0.65f);
		WordCraft.mGameHud.registerTouchArea(tile);
		WordCraft.mGameHud.attachChild(tile);
		myRackTiles[tilex] = tile;
		mTiles.put(tileid, tile);
		calculateTilePositions();
		WordCraft.mThis.onTileChange();

		return tile;
	}

	/**
	 * Finds a position for a tile.
	 * Makes a gap if needed.
	 * @param oldPosition the old position.
	 * @return the new position, -1 if there is no space.
	 */
	private int getRackPosition(int oldPosition)
	{
		// Get a free position if pos is -1
		if(oldPosition == -1)
		{
			for(int x = 0; x < getMyRackTiles().length; x++)
			{
				if(getMyRackTiles()[x] == null)
				{
					oldPosition = x;
					break;
				}
			}
		}
		
		// Positions past the last slot fall back to slot 6.
		if(oldPosition>6)
		{
			oldPosition = 6;
		}

		int retPosition = -1;
		// Can we use oldPosition?
		if(oldPosition == -1)
			return retPosition;
		else if(getMyRackTiles()[oldPosition]==null)	//This space is free
			retPosition = oldPosition;
		else if(makeGap(oldPosition))					//Try to make room and use this space
			retPosition = oldPosition;

		return retPosition;
	}
	
	/**
	 * Places the rack tiles at their positions along the rack.
	 */
	private void calculateTilePositions()
	{
		float pX;
		
		for (int x = 0; x < getMyRackTiles().length; x++) {
			if (getMyRackTiles()[x] != null) {
				// Slots are 67 units apart with the first at -15.5, so slot 2 lands at 118.5.
				pX = 2.0f
						+ (x * 67.0f - 17.5f);
				getMyRackTiles()[x].setPosition(pX, MYTILE_UI_START);
			}
		}
	}

	/**
	 * Makes a gap in the rack tiles.
	 * @param tilex the position to make space.
	 * @return true if room was made.
	 */
	private boolean makeGap(final int tilex)
	{
		// Look for free space from tilex to end
		for(int x = tilex + 1; x < getMyRackTiles().length; x++)
		{
			if(getMyRackTiles()[x] == null)
			{
				// Shifts the run tilex..x-1 one step right into the free slot, leaving a duplicate
				// reference at tilex for the caller to overwrite.
				for(int y = x; y > tilex; y--)
				{
					getMyRackTiles()[y] = getMyRackTiles()[y-1];
				}
				return true;
			}
		}

		// Look for free space from tilex to start
		for(int x = tilex - 1; x > -1; x--)
		{
			if(getMyRackTiles()[x] == null)
			{
				// Shifts the run x+1..tilex one step left into the free slot, again leaving tilex
				// for the caller.
				for(int y = x; y < tilex; y++)
				{
					getMyRackTiles()[y] = getMyRackTiles()[y+1];
				}
				return true;
			}
		}

		return false;
	}

	/**
	 * Packs the tiles in the rack to the start.
	 */
	private void packTiles()
	{
		// Slot 0 never needs to move; each later tile drops into the first empty slot before it,
		// keeping order.
		for(int x = 1; x < getMyRackTiles().length; x++)
		{
			if(getMyRackTiles()[x] != null)
			{
				for(int y = 0; y < x; y++)
				{
					if(getMyRackTiles()[y] == null)
					{
						getMyRackTiles()[y] = getMyRackTiles()[x];
						getMyRackTiles()[x] = null;
						break;
					}
				}
			}
		}
		calculateTilePositions();
	}
	
	/**
	 * 
	 * Remove all my board tiles and add them back to the rack.
	 * 
	 */
	public void recallTiles()
	{
		// getMyBoardTiles returns a new list, so removing from stacks inside the loop does not
		// disturb the iteration.
		for(Tile t : getMyBoardTiles())
		{
			moveTileToRack(t, -1);
		}
		// Each recalled tile took the first free slot, so packing closes any gaps left behind.
		packTiles();
	}

	private void moveTileToRack(final Tile tile, int position)
	{
		WordCraft.mGameScene.unregisterTouchArea(tile);
		WordCraft.mGameScene.detachChild(tile);
		mBoardTiles[tile.xPos][tile.yPos].remove(tile);
		WordCraft.mGameHud.registerTouchArea(tile);
		WordCraft.mGameHud.attachChild(tile);
		// No check for -1 here: if the rack is full the array write fails.
		position = getRackPosition(position);
		getMyRackTiles()[position] = tile;
		tile.mIsOnBoard = false;
		tile.setScale(0.65f);
		tile.setColor(1, 1, 1, 1);
		if(tile.isBlank())
		{
			tile.mBlankLetter = "";
			tile.setAnimationIndex();
		}
		calculateTilePositions();
		
		WordCraft.mGame.mBoard.onBoardChanged();
		WordCraft.mThis.onTileChange();
	}

	/**
	 * Get a tile by its ID.
	 * @param id the ID in question.
	 * @return the tile if found, otherwise null.
	 */
	public Tile getTileById(int id)
	{
		return mTiles.get(id);
	}
	
	/**
	 * Gets a letter tile from the board at a position and height.
	 * @param tilex
	 * @param tiley
	 * @param tileheight the tile height relative to xy stack. -1 gets top.
	 * @return the tile.
	 */
	public Tile getTileByPosition(int tilex, int tiley, int tileheight)
	{
		Tile ret = null;

		if(tilex >= 0 && tilex < 13 && tiley >= 0 && tiley < 13)
		{
			// -1 returns the top tile, or null on an empty stack; an out-of-range height or cell
			// gives null.
			if(tileheight == -1)
				ret = mBoardTiles[tilex][tiley].last();
			else if(tileheight < mBoardTiles[tilex][tiley].size())
				ret = mBoardTiles[tilex][tiley].get(tileheight);
		}

		return ret;
	}

	/**
	 * No bounds check, unlike getTileByPosition.
	 */
	public TileStack getTileStack(int xPosition, int yPosition) {
		return mBoardTiles[xPosition][yPosition];
	}
	
	/**
	 * Removes a tile from the game.
	 * @param tile the tile to remove
	 */
	public void removeTile(Tile tile)
	{
		// Remove from board and redraw
		if(tile.mIsOnBoard)
		{
			mBoardTiles[tile.xPos][tile.yPos].remove(tile);
			WordCraft.mGameScene.unregisterTouchArea(tile);
			WordCraft.mGameScene.detachChild(tile);
		}
		else
		{
			WordCraft.mGameHud.unregisterTouchArea(tile);
			WordCraft.mGameHud.detachChild(tile);
			removeTileFromRack(tile);
		}

		// The tile must leave mTiles too, or getMyGlobalTiles would keep returning a disposed
		// tile.
		mTiles.remove(tile.getId());

		if(WordCraft.grabbedTile==tile)
		{
			// Toggling the binding off and on releases the HUD touch binding still held for the
			// grabbed tile.
			WordCraft.mGameHud.setTouchAreaBindingOnActionDownEnabled(false);
			WordCraft.mGameHud.setTouchAreaBindingOnActionDownEnabled(true);
			WordCraft.grabbedTile = null;
		}

		tile.dispose();
	}

	/**
	 * Clears all tiles.
	 */
	public void clearAllTiles()
	{
		for(int x = 0; x < 13; x++)
		{
			for(int y = 0; y < 13; y++)
			{
				if(mBoardTiles[x][y].size() > 0)
				{
					// Each tile is detached before disposal; the stack is cleared after the loop
					// so iteration is not disturbed.
					for(Tile tile : mBoardTiles[x][y])
					{
						WordCraft.mGameScene.detachChild(tile);
						WordCraft.mGameScene.unregisterTouchArea(tile);
						if(!tile.isDisposed())
							tile.dispose();
					}

					mBoardTiles[x][y].clear();
				}
			}
		}

		for(int x = 0; x < getMyRackTiles().length; x++)
		{
			if(getMyRackTiles()[x] != null)
			{
				Tile tile = getMyRackTiles()[x];
				WordCraft.mGameHud.detachChild(tile);
				WordCraft.mGameHud.unregisterTouchArea(tile);
				getMyRackTiles()[x] = null;
				if(!tile.isDisposed())
					tile.dispose();
			}
		}

		mTiles.clear();
		
		WordCraft.mThis.onTileChange();
	}

	/**
	 * Shuffles the rack tiles.
	 */
	public void shuffleRack() 
	{
		Random rnd = new Random();
		Tile temp;
		int rndPos;

		// Each slot swaps with any random slot; empty slots take part too, and packing afterwards
		// removes the gaps.
		for(int x = 0; x < getMyRackTiles().length; x++)
		{
			rndPos = rnd.nextInt(getMyRackTiles().length);
			temp = getMyRackTiles()[x];
			getMyRackTiles()[x] = getMyRackTiles()[rndPos];
			getMyRackTiles()[rndPos] = temp;
		}

		packTiles();
	}
	
	/**
	 * Searches for a free tile location near the given position.
	 * @param startX
	 * @param startY
	 * @return the free position, or null if none was found.
	 */
	public Point2D getFreeTileNearPos(int startX, int startY)
	{
		int testX, testY, testXtemp, testYtemp;

		// Checks the four edge neighbours first, then the four diagonals, in a fixed order.
		for(int x = 0; x < 8; x++)
		{
			testXtemp = 0;
			testYtemp = 0;

			switch(x)
			{
			case 0:
				testYtemp = -1;
				break;
			case 1:
				testYtemp = 1;
				break;
			case 2:
				testXtemp = -1;
				break;
			case 3:
				testXtemp = 1;
				break;
			case 4:
				testYtemp = -1;
				testXtemp = -1;
				break;
			case 5:
				testYtemp = -1;
				testXtemp = 1;
				break;
			case 6:
				testYtemp = 1;
				testXtemp = 1;
				break;
			case 7:
				testYtemp = 1;
				testXtemp = -1;
				break;
			}

			testX = startX+testXtemp;
			testY = startY+testYtemp;

			// Look for existing tile around this one
			if(testX >= 0 && testX <= 12 && testY >= 0 && testY <= 12)
			{
				Tile tile = mBoardTiles[testX][testY].last();
				// A cell counts as free when it is empty or topped by a tile that can't be moved,
				// since others' tiles may be played on.
				if(tile == null || !tile.mIsMoveable)
					return new Point2D(testX, testY);
			}
		}

		// No tiles nearby, take first free space
		for(int x = 0; x < 13; x++)
		{
			for(int y = 0; y < 13; y++)
			{
				// The fallback accepts only fully empty cells, scanning column by column.
				if(mBoardTiles[x][y].isEmpty())
					return new Point2D(x, y);
			}
		}

		// no free space...
		return null;
	}

	/**
	 * @return collection of all tiles I own on the board
	 */
	public ArrayList<Tile> getMyBoardTiles()
	{
		ArrayList<Tile> ret = new ArrayList<Tile>();

		for (Map.Entry<Integer, Tile> entry : mTiles.entrySet())
		{
			Tile tile = entry.getValue();

			// Only moveable tiles count as mine; placed tiles from others are created unmoveable.
			if(tile.mIsMoveable && tile.mIsOnBoard)
			{
				ret.add(tile);
			}
		}

		return ret;
	}

	/**
	 * @return collection of all tiles I own (board and rack)
	 */
	public ArrayList<Tile> getMyGlobalTiles()
	{
		ArrayList<Tile> ret = new ArrayList<Tile>();

		for (Map.Entry<Integer, Tile> entry : mTiles.entrySet())
		{
			Tile tile = entry.getValue();

			if(tile.mIsMoveable)
			{
				ret.add(tile);
			}
		}

		return ret;
	}

	/**
	 * Gets the tiles in my rack.
	 * @return the tiles.
	 */
	public Tile[] getMyRackTiles()
	{
		return myRackTiles;
	}

	/**
	 * Move a tile from the grid to the hovered tile.
	 * @param tile hovered tile.
	 */
	public void moveBoardToHover(final Tile tile)
	{
		// Scene to HUD, so a dragged tile follows the HUD coordinates; its xPos and yPos are left
		// stale until it is placed again.
		WordCraft.mGameScene.detachChild(tile);
		WordCraft.mGameScene.unregisterTouchArea(tile);
		WordCraft.mGameHud.attachChild(tile);
		WordCraft.mGameHud.registerTouchArea(tile);
		mBoardTiles[tile.xPos][tile.yPos].remove(tile);
		tile.mIsOnBoard = false;
		WordCraft.mGame.mBoard.onBoardChanged();
	}

	/**
	 * Removes a tile from the rack.
	 * @param tile tile to remove.
	 */
	public void removeTileFromRack(Tile tile)
	{
		for(int x = 0; x < myRackTiles.length; x++)
		{
			if(myRackTiles[x] == tile)
			{
				myRackTiles[x] = null;
				break;
			}
		}
	}

	/**
	 * Moves a tile from hover to rack.
	 * @param tile hovered tile.
	 * @param tilex position to place tile.
	 */
	public void moveHoverToRack(Tile tile, int tilex)
	{
		tilex = getRackPosition(tilex);
		if(tilex == -1)
		{
			// Rack is full, remove tile
			removeTile(tile);
		}
		else
		{
			myRackTiles[tilex] = tile;
			tile.mIsOnBoard = false;
			tile.setScale(0.65f);
			tile.setAlpha(1.0f);
			tile.setColor(1, 1, 1, 1);

			if(tile.isBlank())
			{
				tile.mBlankLetter = "";
				tile.setAnimationIndex();
			}
			
			calculateTilePositions();
			WordCraft.mThis.onTileChange();
		}
	}

	/**
	 * Moves a rack tile to hover.
	 * @param tile the tile taken from the rack.
	 */
	public void moveRackToHover(Tile tile)
	{
		// Only the rack slot is cleared; the tile stays in the HUD and in mTiles while hovered.
		removeTileFromRack(tile);
	}

	/**
	 * Moves a hover tile to a board position.
	 * @param tile hover tile to move.
	 * @param tilex the xPos to place tile.
	 * @param tiley the yPos to place tile.
	 */
	public void moveHoverToBoard(Tile tile, int tilex, int tiley)
	{
		// The height is read before adding, so the new tile goes on top at index size.
		int height = mBoardTiles[tilex][tiley].size();
		tile.xPos = tilex;
		tile.yPos = tiley;
		tile.setZIndex(height+1);
		tile.mIsOnBoard = true;
		tile.mIsMoveable = true;
		tile.setColor(0.75f, 1, 0.75f, 1);	//Turn green on new move
		// Detached from whichever parent holds it, so the same path serves rack and board drags.
		tile.detachSelf();
		WordCraft.mGameHud.unregisterTouchArea(tile);
		WordCraft.mGameScene.attachChild(tile);
		WordCraft.mGameScene.registerTouchArea(tile);
		tile.setPosition(getBoardXOffset(tilex), getBoardYOffset(tiley)-(height*6));

		WordCraft.mGameScene.sortChildren();
		int idx = height;
		if(idx > mBoardTiles[tilex][tiley].size())
			idx = mBoardTiles[tilex][tiley].size();
		mBoardTiles[tilex][tiley].add(idx, tile);

		// A placed blank has no letter yet, so the board check waits until one is chosen.
		if(!tile.isBlank())
			WordCraft.mGame.mBoard.onBoardChanged();

		WordCraft.mThis.onTileChange();
	}

	/**
	 * Marks my tiles as pending delete in prep for a sync. Any not updated will be removed.
	 */
	public void markPendingDelete()
	{
		for(Tile tile : getMyGlobalTiles())
		{
			tile.pendingDelete = true;
		}
	}
	
	/**
	 * Removes any tiles marked as deleted.
	 */
	public void deletePending()
	{
		// Removing during this loop is fine because getMyGlobalTiles returns a fresh list.
		for(Tile tile : getMyGlobalTiles())
		{
			if(tile.pendingDelete)
				removeTile(tile);
		}
	}
	
	/**
	 * Checks if Tile can be played on. It can't be if its top tile is one of my movable tiles, or the stack is too high.
	 * @param tileX
	 * @param tileY
	 * @return true if it can be played on.
	 */
	public boolean canBePlayedOn(int tileX, int tileY)
	{
		TileStack stack = getTileStack(tileX, tileY);
		Tile topTile = stack.last();
		
		// If the top tile on the stack is moveable, or stack is too big then we are invalid
		return (topTile == null || !topTile.mIsMoveable) && (stack.size() <= 4);
	}
	
	public void animateRack()
	{
		for(int i = 0; i < getMyRackTiles().length; i++)
		{
			if(getMyRackTiles()[i] != null)
			{
				final Tile tile = getMyRackTiles()[i];
				// Each tile waits i*0.14 s at scale 0, grows to 1.2 times its rack scale of 0.65,
				// then settles back at 0.65.
				IEntityModifier mod = new SequenceEntityModifier(
						new ScaleModifier(i*0.14f, 0, 0),
						new ScaleModifier(0.7f, 0, 0.65f * 1.2f),
						new ScaleModifier(0.3f, 0.65f * 1.2f, 0.65f));
				tile.registerEntityModifier(mod);
			}
		}
	}
}
