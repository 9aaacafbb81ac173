/*
 * Builds a scatter chart of one checkup item's values over time inside a list row, or a combined
 * chart of systolic and diastolic blood pressure. A bind method reads the item from
 * DatabaseManager and walks the checkups from the end of the list toward the start. Each usable
 * result becomes a chart entry, an x-axis date label and a point colour, kept in parallel lists.
 * Those lists go to setupChart or setupTwoInOneChart, which clear the chart, style it and fit the
 * left y-axis to the data. The title and chart views are looked up once in the constructor and
 * reused on every bind.
 */
package th.in.myhealth.android.adapters.viewholder;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.ScatterChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.ScatterData;
import com.github.mikephil.charting.data.ScatterDataSet;
import com.github.mikephil.charting.interfaces.datasets.IScatterDataSet;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import th.in.myhealth.android.R;
import th.in.myhealth.android.helpers.AnalysisHelper;
import th.in.myhealth.android.helpers.Constants;
import th.in.myhealth.android.helpers.FormatDateHelper;
import th.in.myhealth.android.helpers.ValueFormatHelper;
import th.in.myhealth.android.helpers.ValueFormatYCroodHelper;
import th.in.myhealth.android.managers.database.DatabaseManager;
import th.in.myhealth.android.models.Checkup;
import th.in.myhealth.android.models.Item;
import th.in.myhealth.android.models.ItemResult;

public class TrendViewHolder extends RecyclerView.ViewHolder {

    /**
     * Text size for the axis labels in both chart setups.
     */
    private static final float AXIS_LABEL_TEXT_SIZE = 8;
    private TextView title;
    private ScatterChart graph;
    /**
     * Display formatter fixed to the default locale when the holder is built; only the blood
     * pressure dates use it.
     */
    private SimpleDateFormat mFormatter = new SimpleDateFormat(Constants.DATE_FORMATTER_DISPLAY, Locale.getDefault());

    public TrendViewHolder(View v) {
        super(v);

        title = (TextView) v.findViewById(R.id.text_trend_title);
        graph = (ScatterChart) v.findViewById(R.id.graph);
    }

    /**
     * Same as the other constructor, but sets the chart to graphHeight pixels; requestLayout makes
     * the new height take effect.
     */
    public TrendViewHolder(View v, int graphHeight) {
        super(v);

        title = (TextView) v.findViewById(R.id.text_trend_title);
        graph = (ScatterChart) v.findViewById(R.id.graph);
        graph.getLayoutParams().height = graphHeight;
        graph.requestLayout();
    }

    /**
     * Charts the item whose id sits in ids at this holder's adapter position, so ids must line up
     * with the adapter's rows. Each checkup gives at most one point: the first matching result
     * with a non-empty value. The x position j rises only when a point is added, so points sit
     * side by side with no gaps. Example: for checkups A, B, C where only A and C have a value, C
     * is at x 0 and A at x 1.
     */
    public void bindItem(List<Integer> ids, List<Checkup> checkups) {


        Item item = DatabaseManager.getInstance(itemView.getContext())
                .getItem(ids.get(getAdapterPosition()));

        // An id with no stored item returns early, so the row keeps its previous title and chart.
        if (item == null) return;

        title.setText(item.getItem());

        List<Integer> colorList = new ArrayList<>();
        ArrayList<Entry> items = new ArrayList<>();
        ArrayList<String> dates = new ArrayList<>();
        Entry entry;
        int j = 0;
        // Looping from the last index down plots the checkup at the end of the list first, at x 0.
        for (int i = checkups.size() - 1; i >= 0; i--) {
            for (ItemResult itemResult : checkups.get(i).getItemResults()) {
                if (itemResult.getItem().getId() == item.getId()) {
                    if (itemResult.getValue() != null && !itemResult.getValue().equals("")) {
                        // The raw value string is stored as the entry's data next to the parsed
                        // float.
                        try {
                            // A value that fails to parse adds no point, and no date or colour
                            // either, so dates and colors stay in step with items.
                            entry = new Entry((float) Double.parseDouble(itemResult.getValue()), j++, itemResult.getValue());
                            items.add(entry);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            // break leaves this checkup's result loop, so a later result for the
                            // same item in this checkup is not tried.
                            break;
                        }
                        if (checkups.get(i).getCheckedDate() != null) {
                            // On devices set to Thai, FormatDateHelper gives a Buddhist-era date;
                            // other devices get the display format.
                            if (Locale.getDefault().getLanguage().equals("th")) {
                                dates.add(FormatDateHelper.formatBuddhistDate(checkups.get(i).getCheckedDate()));
                            } else {
                                dates.add(new SimpleDateFormat(Constants.DATE_FORMATTER_DISPLAY, Locale.getDefault()).format(checkups.get(i).getCheckedDate()));
                            }
                        } else {
                            // A checkup without a date keeps its place with an empty label.
                            dates.add("");
                        }
                        // A normal result is green. Items in TREND_TANITA_ITEM_LIST are also green
                        // when abnormal, so only other abnormal items turn red.
                        if (AnalysisHelper.isNormalResult(itemResult)) {
                            colorList.add(ContextCompat.getColor(itemView.getContext(), R.color.colorGreen));
                        } else {
                            if (Constants.TREND_TANITA_ITEM_LIST.contains(itemResult.getItem().getId())) {
                                colorList.add(ContextCompat.getColor(itemView.getContext(), R.color.colorGreen));
                            } else {
                                colorList.add(ContextCompat.getColor(itemView.getContext(), R.color.colorRed));
                            }
                        }
                        // Once a usable result is found, the rest of this checkup's results are
                        // skipped.
                        break;
                    }
                }
            }
        }
        setupChart(graph, items, dates, colorList, (float) item.getDefaultMinRange(), (float) item.getDefaultMaxRange());
    }

    /**
     * Charts systolic and diastolic pressure together under a fixed title. Both readings of one
     * checkup share the x position j, so each date label lines up with a pair of points. Example:
     * a checkup with systolic 130 and diastolic 85 at j 2 gives entries (130, 2) and (85, 2); a
     * later one with only systolic 120 gives just (120, 3).
     */
    public void bindItem(List<Checkup> checkups) {
        title.setText("ความดันโลหิต");
        Item itemSystolic = DatabaseManager.getInstance(itemView.getContext()).getItem(Constants.ITEM_SYSTOLIC_BP);
        Item itemDiastolic = DatabaseManager.getInstance(itemView.getContext()).getItem(Constants.ITEM_DIASTOLIC_BP);

        List<Integer> colorListSystolic = new ArrayList<>();
        List<Integer> colorListDiastolic = new ArrayList<>();
        ArrayList<Entry> systolicItems = new ArrayList<>();
        ArrayList<Entry> diastolicItems = new ArrayList<>();
        ArrayList<String> dates = new ArrayList<>();
        Entry entry;
        int j = 0;
        for (int i = checkups.size() - 1; i >= 0; i--) {
            boolean isNotNullSystolic = false;
            boolean isNotNullDiastolic = false;
            for (ItemResult itemResult : checkups.get(i).getItemResults()) {
                // Empty values are skipped before the id checks, so they add no point and do not
                // count as found.
                if (itemResult.getValue() != null && !itemResult.getValue().equals("")) {
                    if (itemResult.getItem().getId() == itemSystolic.getId()) {
                        try {
                            entry = new Entry((float) Double.parseDouble(itemResult.getValue()), j);
                            systolicItems.add(entry);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            // continue skips only this result, so another result in the same
                            // checkup can still supply the reading.
                            continue;
                        }
                        if (AnalysisHelper.isNormalResult(itemResult)) {
                            colorListSystolic.add(ContextCompat.getColor(itemView.getContext(), R.color.colorGreen));
                        } else {
                            colorListSystolic.add(ContextCompat.getColor(itemView.getContext(), R.color.colorRed));
                        }
                        isNotNullSystolic = true;
                    } else if (itemResult.getItem().getId() == itemDiastolic.getId()) {
                        try {
                            entry = new Entry((float) Double.parseDouble(itemResult.getValue()), j);
                            diastolicItems.add(entry);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            continue;
                        }
                        if (AnalysisHelper.isNormalResult(itemResult)) {
                            colorListDiastolic.add(ContextCompat.getColor(itemView.getContext(), R.color.colorGreen));
                        } else {
                            colorListDiastolic.add(ContextCompat.getColor(itemView.getContext(), R.color.colorRed));
                        }
                        isNotNullDiastolic = true;
                    }
                    // Once both readings are found, the checkup's remaining results are not
                    // scanned, and a later duplicate result for either item is ignored.
                    if (isNotNullSystolic && isNotNullDiastolic) {
                        break;
                    }
                }
            }
            // A checkup with either reading takes one x position and one date label (empty
            // without a date), so later points keep their own dates.
            if (isNotNullSystolic || isNotNullDiastolic) {
                dates.add(checkups.get(i).getCheckedDate() != null ? mFormatter.format(checkups.get(i).getCheckedDate()) : "");
                j++;
            }
        }
        // The range passed runs from the diastolic default minimum to the systolic default
        // maximum.
        setupTwoInOneChart(graph, systolicItems, diastolicItems, dates, colorListSystolic,
                colorListDiastolic, (float) itemDiastolic.getDefaultMinRange(),
                (float) itemSystolic.getDefaultMaxRange());
    }

    /**
     * Builds one circle data set from yVals, colours each entry by its position in colors, and
     * uses xVals as the x-axis labels by index. It hides the right axis, legend, grid and
     * description, then fits the left axis to the data's own minimum and maximum.
     */
    private void setupChart(ScatterChart chart, ArrayList<Entry> yVals, ArrayList<String> xVals,
                            List<Integer> colors, float minRange, float maxRange) {
        // clear drops the data from the previous bind, because the same holder is reused for other
        // rows.
        chart.clear();

        ScatterDataSet scatterDataSet = new ScatterDataSet(yVals, "");
        scatterDataSet.setValueFormatter(new ValueFormatHelper());
        scatterDataSet.setColors(colors);
        scatterDataSet.setScatterShape(ScatterChart.ScatterShape.CIRCLE);
        scatterDataSet.setScatterShapeSize(10);
        scatterDataSet.setValueTextSize(12f);
        chart.getXAxis().setDrawGridLines(false);
        chart.getAxisRight().setDrawLabels(false);
        chart.getLegend().setEnabled(false);
        chart.setDrawGridBackground(false);
        chart.getAxisRight().setEnabled(false);
        chart.setDescription("");

        ScatterData data = new ScatterData(xVals, scatterDataSet);
        data.setValueFormatter(new ValueFormatHelper());
        chart.setData(data);

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextSize(AXIS_LABEL_TEXT_SIZE);

        YAxis yAxis = chart.getAxis(YAxis.AxisDependency.LEFT);
        yAxis.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.colorBlack54));
        yAxis.setTextSize(AXIS_LABEL_TEXT_SIZE);
        yAxis.setDrawGridLines(false);

        // The axis range follows the lowest and highest plotted values.
        yAxis.calculate(data.getYMin(), data.getYMax());

        // One label per whole unit of spread, capped at 6. Example: values from 120.5 to 123 give
        // (int) 2.5 = 2 labels; 80 to 140 gives 60, which is cut to 6.
        yAxis.setLabelCount((int) (data.getYMax() - data.getYMin()), false);
        if (yAxis.getLabelCount() > 6) {
            yAxis.setLabelCount(6, false);
        }

        yAxis.setValueFormatter(new ValueFormatYCroodHelper());
    }

    /**
     * Styles each of two data sets as setupChart does, each with its own colour list and both
     * sharing the x labels.
     */
    private void setupTwoInOneChart(ScatterChart chart, ArrayList<Entry> yValsOne, ArrayList<Entry> yValsTwo, ArrayList<String> xVals,
                                    List<Integer> colorOne, List<Integer> colorTwo, float minRange, float maxRange) {
        chart.clear();

        ScatterDataSet scatterDataSet1 = new ScatterDataSet(yValsOne, "");
        ScatterDataSet scatterDataSet2 = new ScatterDataSet(yValsTwo, "");
        scatterDataSet1.setValueFormatter(new ValueFormatHelper());
        scatterDataSet1.setColors(colorOne);
        scatterDataSet1.setScatterShape(ScatterChart.ScatterShape.CIRCLE);
        scatterDataSet1.setScatterShapeSize(10);
        scatterDataSet1.setValueTextSize(12f);
        scatterDataSet2.setValueFormatter(new ValueFormatHelper());
        scatterDataSet2.setColors(colorTwo);
        scatterDataSet2.setScatterShape(ScatterChart.ScatterShape.CIRCLE);
        scatterDataSet2.setScatterShapeSize(10);
        scatterDataSet2.setValueTextSize(12f);
        ArrayList<IScatterDataSet> dataSets = new ArrayList<>();
        // The second set (diastolic here) goes into the list before the first.
        dataSets.add(scatterDataSet2);
        dataSets.add(scatterDataSet1);

        chart.getXAxis().setDrawGridLines(false);
        chart.getAxisRight().setDrawLabels(false);
        chart.getLegend().setEnabled(false);
        chart.setDrawGridBackground(false);
        chart.getAxisRight().setEnabled(false);
        chart.setDescription("");
        ScatterData data = new ScatterData(xVals, dataSets);
        data.setValueFormatter(new ValueFormatHelper());
        chart.setData(data);

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextSize(AXIS_LABEL_TEXT_SIZE);

        YAxis yAxis = chart.getAxisLeft();
        yAxis.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.colorBlack54));
        yAxis.setTextSize(AXIS_LABEL_TEXT_SIZE);
        yAxis.setDrawGridLines(false);

        // getYMin and getYMax cover both sets, so the axis runs from the lowest diastolic point to
        // the highest systolic point; the label count follows the same rule as in setupChart.
        yAxis.calculate(data.getYMin(), data.getYMax());

        yAxis.setLabelCount((int) (data.getYMax() - data.getYMin()), false);
        if (yAxis.getLabelCount() > 6) {
            yAxis.setLabelCount(6, false);
        }

        yAxis.setValueFormatter(new ValueFormatYCroodHelper());
    }
}
