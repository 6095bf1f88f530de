/*
 * Groups three lists of MachineBitmap, named for images, gesture videos and alarm videos. The
 * constructor stores the list objects it receives and the getters hand back those same objects, so
 * a change made to a list through any holder is visible to all.
 */
package com.lanbetro.tv.Carcam.common.bean;

import com.lanbetro.tv.Carcam.framework.presenter.model.MachineBitmap;

import java.util.List;

public class AllDownBean {
	
   private List<MachineBitmap> imageList;

   private List<MachineBitmap> GestureVedioList;

   private List<MachineBitmap> AlermVedioList;

	public AllDownBean(List<MachineBitmap> imageList, List<MachineBitmap> gestureVedioList,
                       List<MachineBitmap> alermVedioList) {
		this.imageList = imageList;
		GestureVedioList = gestureVedioList;
		AlermVedioList = alermVedioList;
	}

	public List<MachineBitmap> getAlermVedioList() {
		return AlermVedioList;
	}

	public List<MachineBitmap> getGestureVedioList() {
		return GestureVedioList;
	}

	public List<MachineBitmap> getImageList() {
		return imageList;
	}

   


}
