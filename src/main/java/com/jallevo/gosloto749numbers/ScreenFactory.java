/*
 * Builds the Page the fragments share. createPage combines a fixed game configuration from
 * buildConfig with settings from Screens.buildSettings and decides whether a notice is shown. The
 * configuration describes draws of 7 numbers from 1 to 49, with no bonus or extra numbers, six
 * draw times and five prize ranks. applyStyle is the styling call every fragment makes, and
 * enabled is a static flag the fragments pass into backup and load calls.
 */
package com.jallevo.gosloto749numbers;

import android.content.Context;
import android.view.View;

import com.jallevo.educatednumbers.AppUtils;
import com.jallevo.educatednumbers.AppVersion;
import com.jallevo.educatednumbers.Page;
import com.jallevo.educatednumbers.Rank;
import com.jallevo.educatednumbers.Screens;
import com.jallevo.educatednumbers.Theme;

import java.util.HashMap;

//Creates the configuration and the page for the selected screen
public class ScreenFactory {
	protected static final float[] weights = {
			0.70f,
			0.80f,
			0.80f,
			0.80f,
			0.80f,
			0.85f,
			0.75f,
			0.85f
	};
	/**
	 * Static and mutable, so all fragments read the same value; nothing in this class sets it.
	 */
	public static boolean enabled = false;
	
	ScreenFactory(){	
		
	}
	//=========================================================================================
	
	private Page.Config buildConfig(){
		Page.Config cfg=new Page.Config();
		
		//BASIC INITIALIZATIONS
		cfg.options = AppUtils.createOptions(null);
		cfg.filtersEnabled=false;
		
		cfg.layout=Screens.getLayout(R.layout.generate_main_container_ver_1c);
		cfg.baseNumber=7905;
		cfg.startNumber=0;
		cfg.groupLength=28;
		cfg.userNumbersOffset=0;

		// Users must pick exactly as many numbers as are drawn: userCountMin and userCountMax both
		// equal drawnCount, 7.
		cfg.drawnCount=7;
		cfg.userCountMax=7;
		cfg.userCountMin=7;
		cfg.bonusCountMax=0;
		cfg.bonusCountMin=0;
		cfg.highestNumber=49;
	
		cfg.drawColor=0;
			
		cfg.hasBonus=false;
		cfg.hasExtra=false;
		cfg.keepUserNumbers=true;
		cfg.saveBackground=true;
		cfg.showBackground=true;
		// With the empty entry at index 0, drawTimes[1] is 12:30 and drawTimes[6] is 23:30.
		cfg.drawTimes=new String[]{"",//first entry is a placeholder
				"12:30",
				"15:30",
				"17:30",
				"19:30",
				"21:30",
				"23:30",
				};
		//The Ranks
		cfg.ranks=buildRanks();
		
		cfg.overrides=null;
		
		cfg.versionThresholds=new HashMap<String, Integer>();
		cfg.versionThresholds.put("0.9", 333);
		cfg.versionThresholds.put("9.1", 9999);

		cfg.timeoutMillis=6500;
		return cfg;
	}
	
	static int[] getColors(Context ctx){
		return new int[] {
				ctx.getResources().getColor(R.color.red), 
				ctx.getResources().getColor(R.color.numbersTitleColor),
				ctx.getResources().getColor(R.color.numbersTitleColor),
				ctx.getResources().getColor(R.color.numbersTitleColor) 
				};
	}
	
    private Rank[] buildRanks(){
        // Matches grow with the index, so index 0 is the lowest rank, Rang 5 with 3 matches, and
        // index 4 is Rang 1, which needs all 7 drawn numbers.
        Rank[] ranks=new Rank[5];
        ranks[4]=new Rank();
        ranks[4].name="Rang 1";
        ranks[4].matches=7;
        ranks[3]=new Rank();
        ranks[3].name="Rang 2";
        ranks[3].matches=6;
        ranks[2]=new Rank();
        ranks[2].name="Rang 3";
        ranks[2].matches=5;
        ranks[1]=new Rank();
        ranks[1].name="Rang 4";
        ranks[1].matches=4;  
        ranks[0]=new Rank();
        ranks[0].name="Rang 5";
        ranks[0].matches=3;
        
        return ranks;
    }
	//********************************************************************************************
	//This method applies style to the layout. 
	static void applyStyle(Page page,Theme theme,View layout, int viewType){	
		Theme.apply(page.settings.limited,theme,layout);
	}
	
	//********************************************************************************************
	//This method builds the page for the given screen configuration.
	Page createPage(int screenConfiguration, Context ctx,AppVersion appVer){
		Page p=new Page();
		p.config=buildConfig();
		// The settings are built from the config just assigned, so buildConfig has to run first.
		p.settings=Screens.buildSettings(screenConfiguration,p.config);
		// A limited page always gets a notice. An unlimited one skips it only at saved level 4 or
		// higher, and since the level defaults to 1, a user with no stored level gets a notice.
		p.notice= (!p.settings.limited && AppUtils.getPreferences(ctx).getInt("savedUserLevel",1) >= 4) ?
				null : //<-- no notice for users of level 4 or higher
				Theme.createNotice(appVer);
		return p;
	}


	
}
