package com.selvarix.wordcraft;

import com.selvarix.util.WSNet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.andengine.engine.camera.Camera;
import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.batch.SpriteBatch;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.util.GLState;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Board for one game: builds the 13x13 square layout, checks the current player's placed tiles
 * form one gapless line, and sends the words they form to the server for a live check.
 */
public class Board { 
	/**
	 * One quadrant of the 13x13 board, rows and columns 0-6. Every other square is mirrored from
	 * it, so the middle row and column (index 6) are the axes of symmetry.
	 */
	final String boardString[] = new String[] {
		"1040007",
		"0006000",
		"0700400",
		"3002002",
		"0600600",
		"0020030",
		"1000405"
	}; 
	
	public Random boardRng;
	public TimerHandler realtimeCheckTimer;
	
	private Map<Integer, WordIndicator> words;
	/**
	 * Shared by every Board, so word ids keep growing across boards and a server reply for an old
	 * word never matches a new one.
	 */
	private static int currentWordId = 0;
	private SpriteBatch staticSpriteBatch = null;
	
	
	private class WordIndicator {
		public Rectangle indicator;
		public List<Tile> tiles;
		public String word;
		public int id;
		public int status = -1;
	}
	
	public Board() {	
		
	}
	
	public void init(Scene scene) {	
	}
	
	/**
	 * The same seed always gives the same blank-square textures, so every player of one game sees
	 * the same board.
	 */
	public void buildBoard(int seed) {
		boardRng = new Random(seed);
		
		// Rebuilding drops the old batch first so two boards are never drawn over each other.
		if (staticSpriteBatch != null) {
			WordCraft.mGameScene.detachChild(staticSpriteBatch);
			staticSpriteBatch.dispose();
		}
		
		// Capacity 169 is exactly 13*13 squares, one draw per square.
		staticSpriteBatch = new SpriteBatch(WordCraft.boardBlankTextureAtlas, 169, WordCraft.mThis.getVertexBufferObjectManager()) {
			@Override 
			protected void preDraw(final GLState pGLState, final Camera pCamera) {
				super.preDraw(pGLState, pCamera);
				
				pGLState.enableDither();
			}
		};
		
		for(int x=0; x<13; x++) {
		    for(int y=0; y<13; y++) {
		    	ITextureRegion tex = null;
			    char square;

	    		int boardStringY = y;
	    		int boardStringX = x;
	    		
		    	// Mirror the far half onto the quadrant: y=12 reads row 0 and y=7 reads row 5.
		    	if (y > 6) {
		    		boardStringY = 13 - y - 1;
		    	}
		    	if (x > 6) {
		    		boardStringX = 13 - x - 1;
		    	}
		    	
		    	String boardString = this.boardString[boardStringY];
		    	square = boardString.charAt(boardStringX);
			    	
			    switch(square) {
			        case '0':
			        	// Plain squares pick one of seven blank textures, drawn from the seeded
			        	// generator in x-then-y order; changing that order changes every board.
			        	int num = boardRng.nextInt(7); 
			        	tex = WordCraft.boardBlankRegions[num];
			            break;
			        case '1':
			            tex = WordCraft.boardTwRegion;
			            break;
			        case '2':
			            tex = WordCraft.boardDwRegion;
			            break;
			        case '3':
			            tex = WordCraft.boardTlRegion;
			            break;
			        case '4':
			            tex = WordCraft.boardDlRegion;
			            break;
			        case '5':
			            tex = WordCraft.boardCenterRegion;
			            break;
			        case '6':
			            tex = WordCraft.boardQlRegion;
			            break;
			        case '7':
			            tex = WordCraft.boardRandRegion;
			            break;
			        default:
			    }
			    
				// 102-pixel pitch with 100-pixel squares leaves a 2-pixel gap; the scene-to-board
				// conversions below assume the same 102.
				staticSpriteBatch.draw(tex, x*102, y*102, 100, 100, 1, 1, 1, 1, 1, 1);

		    }
		}

		staticSpriteBatch.submit();
		WordCraft.mGameScene.attachChild(staticSpriteBatch);	
	}
	
	public int sceneXtoBoardX(float xPos) {
		//get the tile number 0-12
		return (int)xPos / 102;
	}
	
	public int sceneYtoBoardY(float yPos) {
		//get the tile number 0-12
		return (int)yPos / 102;
	}


	/**
	 * True only when the player's placed tiles lie on one row or column and every square from the
	 * first to the last holds a tile, either just placed or already on the board. False when
	 * nothing is placed.
	 */
	public boolean validateTiles() {
		ArrayList<Tile> toMove = WordCraft.tileManager.getMyBoardTiles();
				
		Tile lastTile = null;
		if (toMove.size() == 0) return false;
						
		//check if all on the same axis 
		int orientation = -1; //-1 - not set, 0 - x, 1 - y; doing it this way to avoid having to recheck the axis for every tile
		for (Tile t: toMove) {
			if (lastTile != null) {
				// The axis comes from the first two tiles. If they share a square it stays -1, and
				// the later loops then fall back to scanning along y.
				if (orientation == -1) orientation = getTileDirection(t, lastTile);
				
				//check if the direction has changed - if so, then fail
				if (orientation == 0) {
					if (t.yPos != lastTile.yPos) return false;
				} else if (orientation == 1)
					if (t.xPos != lastTile.xPos) return false;
			}
				
			lastTile = t;
		}
		
		//check if no gaps in tiles or tiles from the previous turn
		
		Tile lowestTile = null;
		Tile highestTile = null;
				
		//get top left tile and bottom right tile (reapeat for each direction)
		for(Tile t: toMove) {
			if (lowestTile == null) {
				lowestTile = t;
				highestTile = t;
				continue;
			}
			
			//try to find the top-left or bottom-right tile
			if (orientation == 0 && t.xPos < lowestTile.xPos) lowestTile = t; //set the top-left
			else if (orientation == 1 && t.yPos < lowestTile.yPos) lowestTile = t; //set the top-left
			
			if (orientation == 0 && t.xPos > highestTile.xPos) highestTile = t;  //set the bottom-right
			else if (orientation == 1 && t.yPos > highestTile.yPos) highestTile = t;  //set the bottom-right
		}

		//for each tile between the two bounding tiles, check if a tile exists
		int startIter = 0;
		int endIter = 0;
		
		if (orientation == 0) startIter = lowestTile.xPos;
		else startIter = lowestTile.yPos;						
					
		if (orientation == 0) endIter = highestTile.xPos;
		else endIter = highestTile.yPos;
					
		// End is exclusive; the last tile is itself placed so it needs no check. A single tile
		// gives an empty range and passes.
		for(int i=startIter; i<endIter; i++) {
			//get tile at pos
			Tile foundTile = null;
			
			TileStack ts = WordCraft.tileManager.getTileStack(orientation == 0? i : lowestTile.xPos, orientation == 0? lowestTile.yPos : i);
				if (ts.isEmpty() == false) foundTile = ts.get(ts.size()-1);
			
			if (foundTile == null) return false;
		}
		
		return true;	
	}
	
	private int getTileDirection(Tile t, Tile lastTile) {
		if (t.xPos - lastTile.xPos != 0) return 0; //x
		else if (t.yPos - lastTile.yPos != 0) return 1; //y	
		else return - 1; //not going anywhere
	}
	
	/**
	 * Format is letter, x, y and id for each tile, e.g. "A3|7|12", joined with '?'. A blank tile
	 * sends the letter chosen for it. With no placed tiles the final trim gets a negative length
	 * and throws.
	 */
	public String getTileString() {
		String tiles = "";		
		
		for (Tile t: WordCraft.tileManager.getMyBoardTiles()) {
			String tileLetter = t.mLetter;
			if (t.mBlankLetter.length() > 0) tileLetter = t.mBlankLetter;
			
			tiles += tileLetter.toUpperCase() + t.xPos + "|" + t.yPos + "|" + t.getId() + "?";			
		}
		
		return tiles.substring(0, tiles.length()-1);
	}
		
	/** 
	 *  Marks each word with a pulsing indicator, formats them (word, id) then
	 *  sends the packet to the server to validate
	 */	
	private void checkWords() {
		String wordCheckStr = "";
		for(WordIndicator pws: words.values()) {
			//figure out the maximum size of the rectangle
			int xMin = Integer.MAX_VALUE; 
			int xMax = 0; 
			int yMin = Integer.MAX_VALUE;
			int yMax = 0;
			
			for(Tile t: pws.tiles) {
				if (t.xPos < xMin) xMin = t.xPos;
				if (t.yPos < yMin) yMin = t.yPos;
					
				if (t.xPos > xMax) xMax = t.xPos;
				if (t.yPos > yMax) yMax = t.yPos;				
			}
			
			
			// Rectangle covers the word's squares, inset 2 pixels on each side: a 3-tile row is
			// 2*102+102-4 = 302 wide.
			float w = ((xMax-xMin)*102)+102-4; 
			float h = ((yMax-yMin)*102)+102-4;
			
			Rectangle r = new Rectangle(xMin*102+2, yMin*102+2, w, h, WordCraft.mThis.getVertexBufferObjectManager());
			r.setZIndex(0);
			
			LoopEntityModifier em = new LoopEntityModifier(new SequenceEntityModifier(
					new AlphaModifier(0.6f, 0.4f, 0.1f), new AlphaModifier(0.6f, 0.1f, 0.4f)));
			
			r.registerEntityModifier(em);
			r.setColor(0.8f, 0.9f, 1f);
			WordCraft.mGameScene.attachChild(r);
			WordCraft.mGameScene.sortChildren();
			pws.indicator = r;	
						
			// Words go out as "word|id" joined with '?'; the server replies with each word's id so
			// results can be matched back.
			wordCheckStr += pws.word + "|" + pws.id + "?";
		}
				
		if (wordCheckStr.length() >= 1) {
			wordCheckStr = wordCheckStr.substring(0, wordCheckStr.length()-1);
			
			ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("words", wordCheckStr));
			
			WSNet ai = new WSNet() {  
				@Override  
				public void onDataRecieved(JSONObject js){
					try {	
						JSONArray wordResults = js.getJSONArray("wordResults");
												
						for (int i=0; i<wordResults.length(); i++) {
							JSONObject wr = new JSONObject(wordResults.getString(i));
							// Ids not in the current map belong to words cleared since the request
							// and are dropped.
							int id = wr.getInt("id");							
							
							//match each word result with the word
							WordIndicator word = words.get(id);
							if (word == null) continue;
							
							int status = wr.getInt("status");
							word.status = status;
							// Status 0 turns the indicator red, 1 green; any other value keeps it
							// pulsing.
							if (status == 0) {
								//word does not exist in database
								word.indicator.clearEntityModifiers();	
								word.indicator.setColor(1f, 0f, 0f, 0.6f);
							} else if (status == 1) {
								word.indicator.clearEntityModifiers();	
								word.indicator.setColor(0f, 1f, 0f, 0.6f);							
							}	
							
						}
					} catch (Exception e) {
					}
				}
			};  
		
			ai.request(pairs, "game/wordCheck", true);
		}
	}
	
	
	/**
	 * Each change cancels the pending check and clears old indicators, so only the latest layout
	 * is ever sent, one second after the last change.
	 */
	public void onBoardChanged() {
		//first, clear any old stuff
		if (realtimeCheckTimer != null) {
			WordCraft.mGameScene.unregisterUpdateHandler(realtimeCheckTimer);	
		}	
		
		clearWordIndicators();	
	
		if (WordCraft.mThis.sharedPreferences.getBoolean("instantWordCheck", true) && validateTiles()) {
			buildTempWords();
			
			if (words.size() > 0) {
				realtimeCheckTimer = new TimerHandler(1, false, new ITimerCallback() {
					@Override
					public void onTimePassed(TimerHandler pTimerHandler) {
						checkWords();					
					}				
				});
					
				WordCraft.mGameScene.registerUpdateHandler(realtimeCheckTimer);  
			}
		}
	}
	
	public void clearWordIndicators() {
		if (words != null) {
			for (WordIndicator word : words.values()) {
				if (word.indicator != null) WordCraft.mGameScene.detachChild(word.indicator);
			}
		}
		
		// Always leaves a fresh map, so later code can use words without a null check.
		words = new HashMap<Integer, WordIndicator>();
	}
	
	/**
	 * For each placed tile, looks at its four neighbours and builds at most one word per row and
	 * per column. A tile with no neighbours adds no word.
	 */
	private void buildTempWords() {
		HashMap<Integer, WordIndicator> tempHorizontalWords = new HashMap<Integer, WordIndicator>();
		HashMap<Integer, WordIndicator> tempVerticalWords = new HashMap<Integer, WordIndicator>();
		
		for(Tile t : WordCraft.tileManager.getMyBoardTiles()) {
			for(int i=0; i<4;i++) {//build array of test tiles
				
				int dir = -1; //0 - horizontal, 1 - vertical
				
				int textXStart = 0; //offset from current tile xPos to testTile xPos
				int textYStart = 0; //offset from current tile yPos to testTile yPos
				
				if (i == 0) {
					textXStart = 1;
					dir = 0;	
				} else if (i == 1) {
					textYStart = 1;
					dir = 1;	
				} else if (i == 2) {
					textXStart = -1;
					dir = 0;
				} else if (i == 3) {
					textYStart = -1;
					dir = 1;					
				}
				
				//skip if we've already found a word...
				if (dir == 0 && tempHorizontalWords.containsKey(t.yPos)) continue;
				else if (dir == 1 && tempVerticalWords.containsKey(t.xPos)) continue;
				
				Tile testTile = WordCraft.tileManager.getTileByPosition(t.xPos+textXStart, t.yPos+textYStart, -1);						
				
				if (testTile != null) {
					WordIndicator word = findWord(t, dir);
					if (word != null) word.id = ++currentWordId;
					
					//if there is a complete word for this axis, add it											
					if (word != null) {
						if (dir == 0) tempHorizontalWords.put(t.yPos, word);
						else tempVerticalWords.put(t.xPos, word);
					}
				}
			}
		}
		
		//add all the new words
		for(WordIndicator wi: tempHorizontalWords.values()) {
			words.put(wi.id, wi);
		}
		
		for(WordIndicator wi: tempVerticalWords.values()) {
			words.put(wi.id, wi);
		}
	}
	
	/**
	 * Extends from t both ways along the axis until a gap or the edge (0 and 12), then reads the
	 * letters from the lowest tile to the highest.
	 */
	private WordIndicator findWord(Tile t, int dir) { //search a pane for a word (dir = 0, horizontal, dir = 1 vertical)
		Tile lowestTile = t;
		Tile highestTile = t;
		
		int startIter = 0; //used to determine whether the for-loops should iterate on the x or y axis, depending on the direction
		int endIter = 0;
		
		if (dir == 0) startIter = t.xPos;
		else startIter = t.yPos;						
					
		//iterate from origin and find lowest point
		for(int i=startIter; i>=0;i--) {				
			//get tile at pos
			Tile foundTile = WordCraft.tileManager.getTileByPosition(dir==0? i : lowestTile.xPos, dir==0? lowestTile.yPos : i, -1);
				
			if (foundTile == null) break;
			else lowestTile = foundTile;						
		}
					
			
		if (dir == 0) startIter = t.xPos;
		else startIter = t.yPos;						
					
		//iterate from origin and find highest point
		for(int i=startIter; i<13;i++) {							
			//get tile at pos
			Tile foundTile = WordCraft.tileManager.getTileByPosition(dir==0? i : lowestTile.xPos, dir==0? lowestTile.yPos : i, -1);
				
			if (foundTile == null) break;
			else highestTile = foundTile;						
		}
						
		//try to create the new word
		String tempWord = "";
		List<Tile> tempTileArray = new ArrayList<Tile>();
							
		if (dir == 0) startIter = lowestTile.xPos;
		else startIter = lowestTile.yPos;						
					
		if (dir == 0) endIter = highestTile.xPos;
		else endIter = highestTile.yPos;
					
		for(int i=startIter; i<endIter+1;i++) {
			//get tile at pos
			Tile foundTile = WordCraft.tileManager.getTileByPosition(dir==0? i : lowestTile.xPos, dir==0? lowestTile.yPos : i, -1);
				
			if (foundTile == null) break;
			else {
				tempWord += foundTile.getUsedLetter();
				tempTileArray.add(foundTile);
			}
		}
		
		WordIndicator pws = null;
		if (tempWord != "") {
			pws = new WordIndicator();
			pws.word = tempWord;
			pws.tiles = tempTileArray;
		}
		
		return pws;
	}

}
