// Stand-in for the AChartEngine chart library (not on Maven Central): only the members the app calls.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class CategorySeries {
    private final String title;
    final List<String> categories = new ArrayList<String>();
    final List<Double> values = new ArrayList<Double>();

    public CategorySeries(String title) {
        this.title = title;
    }

    public void add(double value) {
        add(title + categories.size(), value);
    }

    public void add(String category, double value) {
        categories.add(category);
        values.add(value);
    }

    public int getItemCount() {
        return values.size();
    }

    public double getValue(int index) {
        return values.get(index);
    }

    /** Item i becomes the point (i + 1, value). */
    public XYSeries toXYSeries() {
        XYSeries xy = new XYSeries(title);
        for (int i = 0; i < values.size(); i++)
            xy.add(i + 1, values.get(i));
        return xy;
    }
}
