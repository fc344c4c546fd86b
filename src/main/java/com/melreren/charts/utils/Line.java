/*
 * Precomputes the line through two points so Reducer can measure each point's perpendicular
 * distance to it, with coefficients fixed at construction.
 */
package com.melreren.charts.utils;

import android.util.Pair;

import com.melreren.charts.models.PointL;

import java.util.Arrays;
import java.util.List;

public class Line {

	private Pair<PointL, Integer> start;
	private Pair<PointL, Integer> end;

	private double dx;
	private double dy;
	private double sxey;
	private double exsy;
	private double length;

	public Line(Pair<PointL, Integer> start, Pair<PointL, Integer> end) {
		this.start = start;
		this.end = end;

		dx = start.first.x - end.first.x;
		dy = start.first.y - end.first.y;
		sxey = start.first.x * end.first.y;
		exsy = end.first.x * start.first.y;
		length = Math.sqrt(dx * dx + dy * dy);
	}

	public List<Pair<PointL, Integer>> asList() {
		return Arrays.asList(start, end);
	}

	double distance(PointL p) {
		// Cross-product form; e.g. start (0,0), end (4,0), p (2,3): dy=0, dx=-4, so |0+12+0-0|/4 =
		// 3.
		return Math.abs(dy * p.x - dx * p.y + sxey - exsy) / length;
	}
}
