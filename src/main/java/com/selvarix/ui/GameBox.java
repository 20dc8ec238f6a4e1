package com.selvarix.ui;

import com.selvarix.wordcraft.WordCraft;

import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;

public class GameBox extends ButtonSprite implements ButtonSprite.OnClickListener, Comparable<GameBox> {
	private int mGameId = 0;
	public boolean mPendingDelete = false;
	private final Text mMainText;
	public Text mLastTurnText;
	private final Sprite mGreenClockSprite;
	private final Sprite mYellowClockSprite;
	private final Sprite mRedClockSprite;
	public int mTurnTime;
	private Sprite mChatIcon;
	private final Text mTimeText;
	
	public GameBox(float pX, float pY, String username, String lastTurnText, int turnTime, int gameId, int chatMessageCount) {
		// getTiledTexture returns null if "ui-gameBox" was not added with tiles, so the textures
		// must be loaded before any GameBox is made.
		super(pX, pY, WordCraft.mTextureHelper.getTiledTexture("ui-gameBox"),
				WordCraft.mThis.getVertexBufferObjectManager());

		this.mGameId = gameId;
		
		// The title
		mMainText = new Text(20, 9, WordCraft.mGameBoxFont, username, 24,
				WordCraft.mThis.getVertexBufferObjectManager());
		attachChild(mMainText);
		
		// The 'last turn' text
		mLastTurnText = new Text(13, 58, WordCraft.mGameBoxSmallFont, lastTurnText, 100, WordCraft.mThis.getVertexBufferObjectManager());
		attachChild(mLastTurnText);
		
		// Create the sprites needed for the clock
		mGreenClockSprite = new Sprite(315, 15, WordCraft.mTextureHelper.getTexture("ui-clock-green"),
				WordCraft.mThis.getVertexBufferObjectManager());
		attachChild(mGreenClockSprite);
		
		mYellowClockSprite = new Sprite(315, 15, WordCraft.mTextureHelper.getTexture("ui-clock-yellow"),
				WordCraft.mThis.getVertexBufferObjectManager());
		attachChild(mYellowClockSprite);
		mYellowClockSprite.setVisible(false);
		
		mRedClockSprite = new Sprite(315, 15, WordCraft.mTextureHelper.getTexture("ui-clock-red"),
				WordCraft.mThis.getVertexBufferObjectManager());
		attachChild(mRedClockSprite);
		mRedClockSprite.setVisible(false);
		
		mChatIcon = new Sprite(260, 10, WordCraft.mTextureHelper.getTexture("ui-chatIcon"),WordCraft.mThis.getVertexBufferObjectManager());
		attachChild(mChatIcon);
		if (chatMessageCount == 0) {
		    mChatIcon.setVisible(false);
		}
		
		// General time text
		mTimeText = new Text(353, 9, WordCraft.mGameBoxFont, "24h", 10, WordCraft.mThis.getVertexBufferObjectManager());
		attachChild(mTimeText);
		
		mTimeText.setColor(0.5f, 0.7f, 0.5f);
		
		setTime(turnTime);

		setOnClickListener(this);
	}

	@Override
	public int compareTo(GameBox another) {
		// Orders boxes by ascending turn time; equal times compare as equal.
		if (mTurnTime > another.mTurnTime) {
			return 1;
		} else if (mTurnTime < another.mTurnTime) {
			return -1;
		} else {
			return 0;
		}
	}
	
	/**
	 * Returns the game id
	 * @return the game id
	 */
	public int getGameId() {
	    return this.mGameId;
	}
	
	/* (non-Javadoc)
	 * @see org.andengine.entity.sprite.ButtonSprite.OnClickListener#onClick(org.andengine.entity.sprite.ButtonSprite, float, float)
	 */
	@Override
	public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY) {
	}
	
	/**
	 * Handles click
	 */
	public void onClicked() {
		// Taps are ignored while a game is still loading.
		if (!WordCraft.mGame.isLoading) {
		    WordCraft.mThis.showGame(mGameId);
		}
	}

	/**
	 * Sets the game id this GameBox object represents
	 * @param gameId The new id
	 */
	public void setGameId(int gameId) {
		this.mGameId = gameId;
	}
	
	/**
	 * Sets the time on the box
	 * @param seconds The number of seconds remaining
	 */
	public void setTime(int seconds) {
		mTurnTime = seconds;
		
		// Truncates toward zero, so 59 seconds counts as 0 minutes.
		int minutes = seconds / 60;
		
		// Thresholds are in minutes: 720 is 12 hours and 1800 is 30 hours.
		if (minutes < 720) {
			// Between 0 and 12 hours
			mGreenClockSprite.setVisible(true);
			mYellowClockSprite.setVisible(false);
			mRedClockSprite.setVisible(false);
			
			mTimeText.setColor(0.5f,0.7f, 0.5f);
		} else if (minutes < 1800) {
			// Between 12 and 30 hours
			mGreenClockSprite.setVisible(false);
			mYellowClockSprite.setVisible(true);
			mRedClockSprite.setVisible(false);
			
			mTimeText.setColor(0.7f,0.7f, 0.1f);
		} else {
			// 30 hours or more
			mGreenClockSprite.setVisible(false);
			mYellowClockSprite.setVisible(false);
			mRedClockSprite.setVisible(true);

			mTimeText.setColor(0.7f,0.2f, 0.2f);
		}

		String timeString = "";
		if (minutes < 60) {
			timeString = minutes + "m";
		} else {
			timeString = minutes / 60 + "h";
		}
		mTimeText.setText(timeString);
	}
	
	/**
	 * Sets the 'last turn' text
	 * @param turn The new text
	 */
	public void setTurnString(String turn){
		mLastTurnText.setText(turn);
	}
	
	/**
	 * Sets the main text
	 * @param name The new text
	 */
	public void setUsername(String name){
		mMainText.setText(name);
	}
	
	/**
	 * Sets the visibility of the chat icon
	 * @param chatMessageCount shown when greater than zero, hidden otherwise
	 */
	public void setChatMessageIcon(int chatMessageCount){
	    if (chatMessageCount > 0) {
	        mChatIcon.setVisible(true);
	    } else {
	        mChatIcon.setVisible(false);
	    }
	}

}
