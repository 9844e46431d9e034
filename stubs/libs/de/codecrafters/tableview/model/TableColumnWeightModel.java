// Stand-in for de.codecrafters TableView's model.TableColumnWeightModel, which the registry does
// not serve: one weight per column, 1 until set.
package de.codecrafters.tableview.model;

import java.util.Arrays;

public class TableColumnWeightModel extends TableColumnModel {

    private final int[] columnWeights;

    public TableColumnWeightModel(int columnCount) {
        columnWeights = new int[columnCount];
        Arrays.fill(columnWeights, 1);
    }

    public void setColumnWeight(int columnIndex, int weight) {
        columnWeights[columnIndex] = weight;
    }

    @Override
    public int getColumnWeight(int columnIndex) {
        return columnWeights[columnIndex];
    }
}
