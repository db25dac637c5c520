// Part of the stand-in for the Baidu map, location and search SDK: the places its searches, its location
// client and its offline map answer from, read once from places.txt (path setting: system property
// baidu.places, default stubs/com/baidu/stub/places.txt under the working directory).
package com.baidu.stub;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.utils.DistanceUtil;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public final class Places {

	/** A province, city or district (a district has no children and no size). */
	public static final class Region {
		public final int code;
		public final String name;
		public final Region parent;
		public final long size;
		public final List<Region> children = new ArrayList<>();

		Region(int code, String name, Region parent, long size) {
			this.code = code;
			this.name = name;
			this.parent = parent;
			this.size = size;
		}
	}

	/** A point of interest; province, city and district come from its district's regions. */
	public static final class Place {
		public final String uid, name, tags, address;
		public final LatLng location;
		public final Region district, city, province;

		Place(String[] f, Region district) {
			uid = f[1];
			name = f[2];
			tags = f[3];
			location = new LatLng(Double.parseDouble(f[4]), Double.parseDouble(f[5]));
			address = f[7];
			this.district = district;
			city = district.parent;
			province = city.parent;
		}

		/** Province, city, district and street. */
		public String fullAddress() {
			return province.name + city.name + district.name + address;
		}

		/** Whether the name or the tags hold the keyword. */
		public boolean matches(String keyword) {
			return keyword != null && (name.contains(keyword) || tags.contains(keyword));
		}

		/** Whether the tags hold any of the given types ("医院;营业厅" or "医院,营业厅"); true when none is given. */
		public boolean hasType(String types) {
			if (types == null || types.trim().isEmpty()) {
				return true;
			}
			for (String t : types.split("[;,]")) {
				if (!t.trim().isEmpty() && tags.contains(t.trim())) {
					return true;
				}
			}
			return false;
		}

		public PoiInfo toPoiInfo() {
			PoiInfo info = new PoiInfo();
			info.uid = uid;
			info.name = name;
			info.address = address;
			info.province = province.name;
			info.city = city.name;
			info.area = district.name;
			info.location = location;
			return info;
		}
	}

	private static List<Place> places;
	private static Map<Integer, Region> regions;

	private Places() {
	}

	public static synchronized List<Place> all() {
		load();
		return places;
	}

	/** Provinces and cities, in file order. */
	public static synchronized List<Region> regions() {
		load();
		return new ArrayList<>(regions.values());
	}

	/** The place nearest to the point, or null when there is none. */
	public static Place nearest(LatLng point) {
		Place best = null;
		double bestDistance = Double.MAX_VALUE;
		for (Place p : all()) {
			double d = DistanceUtil.getDistance(point, p.location);
			if (d < bestDistance) {
				best = p;
				bestDistance = d;
			}
		}
		return best;
	}

	/** The places within radius metres of the point that pass the filter, nearest first. */
	public static List<Place> near(LatLng point, double radius, Predicate<Place> filter) {
		List<Place> found = new ArrayList<>();
		for (Place p : all()) {
			if (DistanceUtil.getDistance(point, p.location) <= radius && filter.test(p)) {
				found.add(p);
			}
		}
		found.sort((a, b) -> Double.compare(DistanceUtil.getDistance(point, a.location), DistanceUtil.getDistance(point, b.location)));
		return found;
	}

	/** Names are the same with or without the 省 or 市 suffix ("杭州" and "杭州市"). */
	public static boolean sameName(String a, String b) {
		return a != null && b != null && a.replaceAll("[省市]$", "").equals(b.replaceAll("[省市]$", ""));
	}

	private static void load() {
		if (places != null) {
			return;
		}
		String path = System.getProperty("baidu.places", "stubs/com/baidu/stub/places.txt");
		List<String> lines;
		try {
			lines = Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new IllegalStateException("Baidu stand-in: cannot read places file " + path + " (system property baidu.places)", e);
		}
		Map<Integer, Region> r = new LinkedHashMap<>(), d = new LinkedHashMap<>();
		List<Place> p = new ArrayList<>();
		for (String line : lines) {
			String[] f = line.split("\\|", -1);
			if (line.startsWith("R|")) {
				Region parent = f[3].isEmpty() ? null : r.get(Integer.parseInt(f[3]));
				Region region = new Region(Integer.parseInt(f[1]), f[2], parent, Long.parseLong(f[4]));
				r.put(region.code, region);
				if (parent != null) {
					parent.children.add(region);
				}
			} else if (line.startsWith("D|")) {
				d.put(Integer.parseInt(f[1]), new Region(Integer.parseInt(f[1]), f[2], r.get(Integer.parseInt(f[3])), 0));
			} else if (line.startsWith("P|")) {
				p.add(new Place(f, d.get(Integer.parseInt(f[6]))));
			}
		}
		regions = r;
		places = p;
	}
}
