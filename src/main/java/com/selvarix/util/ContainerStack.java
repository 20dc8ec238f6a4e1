/*
 * Stacks shapes vertically in the order they were added, inside a rectangle whose height grows to
 * fit them. Every add, remove and clear calls reflow, which positions the children and then calls
 * the onReflow hook that subclasses can override.
 */
package com.selvarix.util;

import com.selvarix.wordcraft.WordCraft;

import java.util.ArrayList;
import java.util.List;

import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.shape.RectangularShape;

public class ContainerStack<T extends RectangularShape> extends Rectangle
{
	private final ArrayList<T> children = new ArrayList<T>();
	private final int mPadding;
	
	public ContainerStack(float pX, float pY, int padding)
	{
		super(pX, pY, 0, 0, WordCraft.mThis.getVertexBufferObjectManager());
		// Zero alpha hides the rectangle's own fill.
		setColor(0,0,0,0);
		mPadding = padding;
	}

	public void add(T sprite)
	{
		add(sprite, "");
	}

	public void add(T sprite, String userData)
	{
		sprite.setUserData(userData);
		children.add(sprite);
		attachChild(sprite);
		reflow();
	}

	public void clear()
	{
		for (T sprite : children)
			detachChild(sprite);

		children.clear();
		reflow();
	}

	public List<T> children()
	{
		return children;
	}

	public T get(T search)
	{
		int idx = children.indexOf(search);
		return idx < 0 ? null : children.get(idx);
	}


	public void onReflow()
	{
	}

	/**
	 * Each child keeps its x. Here y starts at 0 and grows by the child's height plus the padding.
	 * With heights 10 and 20 and padding 5, the children sit at 0 and 15 and the height is 40,
	 * counting the padding after the last child.
	 */
	public void reflow()
	{
		int y = 0;

		for (T sprite : children)
		{
			sprite.setPosition(sprite.getX(), y);
			y += sprite.getHeight() + mPadding;
		}
		setHeight(y);
		onReflow();
	}

	public void remove(T sprite)
	{
		detachChild(sprite);
		children.remove(sprite);
		reflow();
	}

	/**
	 * Compares against the user data set in add, ignoring case. It returns the first match, or
	 * null if none matches.
	 */
	public T search(String search)
	{
		for (T sprite : children)
		{
			String uData = (String) sprite.getUserData();
			if (search.equalsIgnoreCase(uData))
				return sprite;
		}
		return null;
	}

}
