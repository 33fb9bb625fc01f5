/*
 * Parses one line of stroke text into a character and its strokes, each stroke a flat array of
 * alternating x and y floats, and keeps both exactly as built for the getters to hand out.
 */
package com.lannora.dictroid.word.zh.stroke;

import java.util.ArrayList;
import java.util.List;

/**
 * The strokes of one character in writing order, each a polyline on a square grid of
 * {@link #GRID} units, y downwards.
 */
public class StrokeData {

    public static final int GRID = 1024;

    private final String name;

    private final List<float[]> strokes;

    /**
     * @param line the character, a tab, then its strokes split by '|', each a run of "x,y" points
     *             split by spaces, e.g. "一\t112,512 912,512"
     */
    static StrokeData parse(String line) {
        String[] fields = line.split("\t");
        List<float[]> strokes = new ArrayList<>();
        for (String stroke : fields[1].split("\\|")) {
            // Trimming first keeps a leading or trailing space from giving an empty point, and "
            // +" splits on runs of spaces. For example, "112,512 912,512" gives two points and so
            // an array of four: {112, 512, 912, 512}.
            String[] points = stroke.trim().split(" +");
            float[] xy = new float[points.length * 2];
            for (int i = 0; i < points.length; i++) {
                String[] point = points[i].split(",");
                xy[2 * i] = Float.parseFloat(point[0]);
                xy[2 * i + 1] = Float.parseFloat(point[1]);
            }
            strokes.add(xy);
        }
        // A line with no tab has no fields[1] and throws before this point.
        return new StrokeData(fields[0], strokes);
    }

    StrokeData(String name, List<float[]> strokes) {
        this.name = name;
        // The list is stored as passed in, and getStrokes returns this same list.
        this.strokes = strokes;
    }

    /**
     * @return the character
     */
    public String getName() {
        return name;
    }

    /**
     * @return each stroke's points as x0, y0, x1, y1, ...
     */
    public List<float[]> getStrokes() {
        return strokes;
    }
}
