/*
 * Recursively splits a polyline at the point farthest from the chord joining its ends, keeping
 * that point while it lies beyond tolerance. The Integer in each pair travels with its point. The
 * list must be non-empty, since the first and last elements are read unconditionally.
 */
package com.melreren.charts.utils;

import android.util.Pair;

import com.melreren.charts.models.PointL;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of the Ramer-Douglas-Peucker line simplification algorithm.
 */
public class Reducer {

	public static List<Pair<PointL, Integer>> reduce(List<Pair<PointL, Integer>> points, double tolerance) {
		Line line = new Line(points.get(0), points.get(points.size() - 1));
		double maxDistance = 0;
		int indexFarthest = 0;

		for (int i = 1; i < points.size() - 1; i++) {
			final double distance = line.distance(points.get(i).first);
			if (distance > maxDistance) {
				maxDistance = distance;
				indexFarthest = i;
			}
		}

		// At or below tolerance every interior point is dropped and only the two endpoints remain.
		if (maxDistance > tolerance) {
			final List<Pair<PointL, Integer>> results1 = reduce(points.subList(0, indexFarthest + 1), tolerance);
			// Both halves include the farthest point, so the join below skips the second half's
			// first element to avoid a duplicate.
			final List<Pair<PointL, Integer>> results2 = reduce(points.subList(indexFarthest, points.size()), tolerance);

			// build the result list
			final List<Pair<PointL, Integer>> result = new ArrayList<>(results1);
			result.addAll(results2.subList(1, results2.size()));
			return result;
		}

		return line.asList();
	}
}
