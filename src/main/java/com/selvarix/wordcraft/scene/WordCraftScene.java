/*
 * Base for the game's scenes. It gives each scene its own HUD, which binds touches on down and on
 * move, and hooks for menus, the back button, being set, removed or resumed. Every hook does
 * nothing by default, and the menu hooks return false.
 */
package com.selvarix.wordcraft.scene;

import android.view.Menu;
import android.view.MenuItem;

import org.andengine.engine.camera.hud.HUD;
import org.andengine.entity.scene.Scene;

public abstract class WordCraftScene extends Scene
{
	public HUD mHud = new HUD();
	
	public WordCraftScene()
	{
		mHud.setTouchAreaBindingOnActionDownEnabled(true);
		mHud.setTouchAreaBindingOnActionMoveEnabled(true);
	}
	
	public boolean showMenu(Menu menu)
	{
		return false;
	}
	
	public boolean onMenuClick(MenuItem item)
	{
		return false;
	}
	
	public void onBackButton()
	{
		
	}
	
	public void onSet()
	{
		
	}
	
	public void onRemoved()
	{
		
	}
	
	public void onResume()
	{
		
	}
}
