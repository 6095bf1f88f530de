/*
 * One section of the square list: its type id, display name and the entries shown under it.
 */
package com.lanbetro.tv.Carcam.ui.share.adapter;

import com.lanbetro.tv.Carcam.ui.share.pojo.SquareEntity;

import java.io.Serializable;
import java.util.List;

public class SquareData implements Serializable{
	public int typeid;
	public String typeName ;
	public List<SquareEntity> squareEntities;
}
