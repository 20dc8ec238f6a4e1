/*
 * Draws one chat message as a translucent tinted rectangle framed by four lines, with the sender's
 * name at the top and word-wrapped message text below it. The tint depends on whether the message
 * is the user's own, and every child shares the activity's vertex buffer object manager.
 */
package com.selvarix.ui;

import com.selvarix.wordcraft.WordCraft;

import org.andengine.entity.primitive.Line;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.text.AutoWrap;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.util.HorizontalAlign;
import org.andengine.util.color.Color;

public class ChatBox extends Rectangle {
    private Text senderText;
    private Text messageText;
    public ChatBox(float pX, float pY, float pWidth, float pHeight, String name, String message, boolean myMessage) {
        super(pX, pY, pWidth, pHeight, WordCraft.mThis.getVertexBufferObjectManager());
        
        // Starts black, but both branches below overwrite it, so the frame always takes the
        // message's hue.
        Color lineColor = new Color(0, 0, 0);
        
        // The border uses the fill's colour at double the alpha (0.3 against 0.15), so the frame
        // reads darker than the background.
        if (myMessage) {
            setColor(0.3f, 1, 1, 0.15f);
            lineColor.set(0.3f, 1, 1, 0.3f);
        } else {
            setColor(0.2f, 0.9f, 0.6f, 0.15f);
            lineColor.set(0.2f, 0.9f, 0.6f, 0.3f);
        }
        
        // The four lines are in the rectangle's local coordinates and run from 1 to the box's
        // width and height, tracing its edge.
        Line bgLineTop = new Line(1, 1, pWidth, 1, WordCraft.mThis.getVertexBufferObjectManager());
        bgLineTop.setColor(lineColor);
        attachChild(bgLineTop);
        
        Line bgLineRight = new Line(pWidth, 1, pWidth, pHeight, WordCraft.mThis.getVertexBufferObjectManager());
        bgLineRight.setColor(lineColor);
        attachChild(bgLineRight);
        
        Line bgLineBottom = new Line(1, pHeight, pWidth, pHeight, WordCraft.mThis.getVertexBufferObjectManager());
        bgLineBottom.setColor(lineColor);
        attachChild(bgLineBottom);
        
        Line bgLineLeft = new Line(1, 1, 1, pHeight, WordCraft.mThis.getVertexBufferObjectManager());
        bgLineLeft.setColor(lineColor);
        attachChild(bgLineLeft);

        
        // The sender line has room for 100 characters, including the added colon.
        senderText = new Text(5, 1, WordCraft.mGameBoxFont, name + ":", 100, WordCraft.mThis.getVertexBufferObjectManager());
        attachChild(senderText);
        
        // At y 40 the message sits below the sender line; it wraps at word boundaries within
        // pWidth - 10, which leaves the 5-pixel inset on both sides, and holds up to 1024
        // characters.
        messageText = new Text(5, 40, WordCraft.mChatFont, message, 1024, new TextOptions(AutoWrap.WORDS, pWidth - 10, HorizontalAlign.LEFT, 0), WordCraft.mThis.getVertexBufferObjectManager());
        
        attachChild(messageText);
    }
}
