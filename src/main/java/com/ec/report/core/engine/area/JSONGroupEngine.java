/*
 * Fills a grouped, paged report area from a query result by repeating template row blocks for each
 * data row. buildReport copies each configured block (header, detail, group trailer, group header,
 * summary, footer, pagination) from the sheet metadata into a GroupProcess. It also registers the
 * aggregate formulas of the trailer and summary blocks with a Machine stored in the formula
 * handler, then passes both process lists to mainPaint. mainPaint has the report context look up
 * the data. For each row read through Group, it recomputes those aggregates and lets each per-row
 * process decide whether to paint its block at Group's shared row pointer. Footer and pagination
 * run once after the rows; then the area's end row, total count and last-page flag are written
 * back.
 */
package com.ec.report.core.engine.area;

import com.ec.core.util.StringUtil;
import com.ec.report.core.engine.ComputeEngine;
import com.ec.report.core.engine.FormulaItemHandler;
import com.ec.report.core.engine.ReportContext;
import com.ec.report.core.engine.ReportValue;
import com.ec.report.core.engine.TargetSupport;
import com.ec.report.core.engine.dataset.DataResultSet;
import com.ec.report.core.engine.fun.FunctionEngine;
import com.ec.report.core.engine.jsonreport.CellDataMetaable;
import com.ec.report.core.engine.jsonreport.DataAreaable;
import com.ec.report.core.engine.jsonreport.DataGroupAreaable;
import com.ec.report.core.engine.jsonreport.DataMetaable;
import com.ec.report.core.engine.jsonreport.Queryable;
import com.ec.report.core.engine.jsonreport.ReportFormateEntityable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class JSONGroupEngine implements BaseAreaBuild {

    /**
     * Paint-phase codes that key the Machine's per-phase formula maps; the shown code passes only
     * TRAILERGROUP and SUMMARY to it, auto-unboxed to byte.
     */
    static final Byte PAINT_PROCESS_HEADER = 0;
    static final Byte PAINT_PROCESS_HEADERGROUP = 1;
    static final Byte PAINT_PROCESS_DETAIL = 2;
    static final Byte PAINT_PROCESS_TRAILERGROUP = 3;
    static final Byte PAINT_PROCESS_SUMMARY = 4;
    static final Byte PAINT_PROCESS_FOOTER = 5;
    static final Byte PAINT_PROCESS_PAGINATION = 6;

    /**
     * Return code of Group.doCheck that ends both the process loop and the row loop in process.
     */
    private static final int PROCESSCONTRAL_STOP = 3;

    /**
     * Reads report id, organ and report date from the handler, and the sort order and query for
     * this area. It then runs the whole paint inside the DataProcessHandle callback given to the
     * report context's lookup.
     */
    private void mainPaint(ReportFormateEntityable rf, DataGroupAreaable da, DataMetaable dm, FormulaItemHandler fih, List<GroupProcess> paintProcessList, List<GroupProcess> paintProcessSingle) {
        String reportid = da.getReportid();
        String organid = fih.get("ORGAN").toString();
        String reportdate = fih.get("REPORTDATE").toString();
        final int pageNumber = da.getPagenumber();
        List<String[]> orders = new ArrayList<String[]>(Arrays.asList(da.getSortstr()));
        Queryable querys = rf.getQueryables().get(reportid);

        fih.getReportContext().lookup(reportid, organid, reportdate, new DataProcessHandle() {

            // Holds whatever setTotalRow last received; it stays 0 until that is called, and
            // process copies it into the area's total row count.
            int totalCount;

            public void setTotalRow(int count) {
                totalCount = count;
            }

            public int getTotalRow() {
                return totalCount;
            }

            // Recomputes every aggregate formula registered for one paint phase against the
            // current row. The Machine is fetched under the key buildReport stored it with, so
            // buildReport must run before any lookup.
            public void doProcess(FormulaItemHandler fih, byte paintProcess) {
                Machine machine = (Machine) fih.get("__MACHINE_NAME");
                Map<String, ReportValue> map = machine.getAreaMap(paintProcess);
                if (map == null) return;
                for (Map.Entry<String, ReportValue> entry : map.entrySet()) {
                    // Each map key is prefixed with an underscore before evaluation, e.g. key
                    // "sum({amount})" becomes "_sum({amount})".
                    String formula = new StringBuilder("_").append(entry.getKey()).toString();
                    ReportValue rv = ComputeEngine.calc(formula, fih);
                    // The result is written back into the ReportValue held by the Machine, as
                    // text.
                    entry.getValue().setValue(rv.toString());
                }
            }

            @Override
            public void process(DataResultSet resultSet, TargetSupport ts) {
                // Zero-based first and last row index of the requested page; pageNumber 2 with 20
                // rows per page gives begin 20 and end 39.
                final int begin = (pageNumber - 1) * da.getPagerowsize();
                final int end = pageNumber * da.getPagerowsize() - 1;
                final Group rr = new Group(resultSet, da.getGroupstr(), da.ispage());
                rr.begin = begin;
                rr.end = end;
                rr.pageSize = da.getPagerowsize();
                rr.pagenum = da.getPagenumber();
                rr.ispage = da.ispage();
                // Takes the third element of the header area, its last row, boxed; it is null when
                // no header block exists.
                rr.headerSize = da.getHeader() != null ? Integer.valueOf(da.getHeader()[2]) : null;
                // Every process below receives this wrapper, so {field} references resolve against
                // the current row of rr.
                FormulaItemHandler fih2 = makeFormulaListHandler(fih, rr, ts);
                rr.pageRownum = 0;
                rr.reportRownum = 0;
                // The presence test uses the outer handler, and fih2.put writes into that same
                // handler, so tallies that already exist from an earlier call are kept rather than
                // replaced.
                if (fih.get(PARAMS_TRAILER_GROUP_SEQ) == null) {
                    fih2.put(PARAMS_TRAILER_GROUP_SEQ, new VariableTally(fih2));
                }
                if (fih.get(PARAMS_SUMMARY_SEQ) == null) {
                    fih2.put(PARAMS_SUMMARY_SEQ, new VariableTally(fih2));
                }
                if (fih.get(PARAMS_REPORT_SEQ) == null) {
                    fih2.put(PARAMS_REPORT_SEQ, new VariableTally(fih2));
                }
                fih.put("_temporary", (byte) 2);
                //设置累计行号，用于产生序号
                fih2.put(PARAMS_REPORT_SEQ, new StringProcess() {
                    @Override
                    public String toString() {
                        return Integer.toString(rr.rows);
                    }
                });
                //设置分组内页累积行号
                fih2.put(GROUP_REPORT_ROW_NUMBER, new StringProcess() {

                    @Override
                    public String toString() {
                        return Integer.toString(rr.pageRownum);
                    }
                });
                fih2.put(REPORT_ROW_NUMBER, new StringProcess() {

                    @Override
                    public String toString() {
                        return Integer.toString(rr.reportRownum);
                    }
                });
                // The trailer-group process uses the detail block's first row as its starting row
                // pointer when nothing has been painted yet.
                for (GroupProcess gp : paintProcessList) {
                    if (gp.toString().equals("DetailProcess")) {
                        rr.beginrownum = gp.getArea()[0];
                    }
                }
                // processPoint is declared outside the loop so its final value survives for the
                // last-page test below.
                int rowProcess = 0;
                int processPoint = 0;
                // The stop test runs before rr.next, so no row is read after a process has returned
                // PROCESSCONTRAL_STOP.
                while (rowProcess < PROCESSCONTRAL_STOP && rr.next(fih2)) {
                    rr.rows++;
                    // Aggregates are refreshed for the newly read row before any process paints,
                    // so trailer and summary blocks see values that include it.
                    doProcess(fih2, PAINT_PROCESS_TRAILERGROUP);
                    doProcess(fih2, PAINT_PROCESS_SUMMARY);
                    // Processes run in the order buildReport added them. doCheck is consulted
                    // after each one, so a stop can cut a row's processing short between blocks.
                    for (processPoint = 0; processPoint < paintProcessList.size(); ++processPoint) {
                        GroupProcess gp = paintProcessList.get(processPoint);
                        gp.remake(fih2, dm, resultSet, ts, rr);
                        rowProcess = rr.doCheck();
                        if (rowProcess == PROCESSCONTRAL_STOP) break;
                    }
                }
                // Footer and pagination are painted only when at least one row was read. They
                // receive the outer handler rather than fih2.
                if (rr.rows != 0) {
                    for (GroupProcess pp : paintProcessSingle) {
                        pp.remake(fih, dm, resultSet, ts, rr);
                    }
                }
                // Sets the area's end row to the row pointer left after all painting, i.e. the row
                // just past the last painted block.
                da.getArea()[2] = rr.rowPoint;
                da.setTotalRow(totalCount);
                // If the loop never breaks, processPoint ends at paintProcessList.size(). A break
                // at the last process leaves it at size() - 1, which also counts as the last page.
                // With no rows at all, the page is the last one.
                da.setIslastpage(totalCount == rr.rows && (rr.rows == 0 || processPoint >= paintProcessList.size() - 1));
            }
        }, querys, orders);
    }


    /**
     * Wraps the given handler so that single-brace field references read the group's current row,
     * while everything else, including put and get, is delegated to the outer handler.
     */
    private FormulaItemHandler makeFormulaListHandler(final FormulaItemHandler fih, final Group group, final TargetSupport ts) {
        FormulaItemHandler fih2 = new FormulaItemHandler() {


            @Override
            public ReportValue getValue(String text) {
                // Only text with exactly one '{' and one '}' is treated as a field reference;
                // "{amount}" yields name "amount". Text with no braces or with several pairs is
                // passed to the outer handler.
                if (StringUtil.countMatches(text, "{") == 1 && StringUtil.countMatches(text, "}") == 1) {
                    int begin = text.indexOf("{") + 1;
                    int end = text.indexOf("}");
                    String name = text.substring(begin, end);
                    if (ts.getFiledMap().containsKey(name)) {
                        String column = ts.getTableColumnName(name);

                        return group.getValue(column, ts.getFiledColumnType(name));
                    } else {
                        // An unknown field name yields a type-0 value carrying the original text
                        // unchanged, braces included.
                        return new ReportValue((byte) 0, text);
                    }
                }
                return fih.getValue(text);
            }

            @Override
            public boolean checkFunction(String text) {
                return fih.checkFunction(text);
            }

            @Override
            public ReportValue execFunction(String name, String expression) {
                // Functions are run with this wrapper as their handler, so their arguments also
                // resolve against the current row.
                return FunctionEngine.execFunction(name, expression, this);
            }

            @Override
            public ReportContext getReportContext() {
                return fih.getReportContext();
            }

            @Override
            public void put(String key, Object value) {
                fih.put(key, value);
            }

            @Override
            public Object get(String key) {
                return fih.get(key);
            }

            @Override
            public String toString() {
                return "is group engine ...";
            }

            @Override
            public boolean containsKey(String key) {
                return fih.containsKey(key);
            }

            @Override
            public Map getProps() {
                return fih.getProps();
            }
        };
        // The report context is the outer handler's own, so after this call that shared context
        // refers to the wrapper, including for processes later called with the outer handler.
        fih2.getReportContext().setFormulaItemHandler(fih2);
        return fih2;
    }

    @Override
    public void buildReport(ReportFormateEntityable rf, FormulaItemHandler fih, DataAreaable das, DataMetaable dm) {
        // The Machine must be stored before mainPaint, because doProcess and the aggregate
        // processes look it up by this key.
        Machine machine = new Machine();
        fih.put("__MACHINE_NAME", machine);
        // Blocks in the first list are tried on every row in the order added here; blocks in the
        // second run once after the rows.
        List<GroupProcess> paintProcessList = new ArrayList<GroupProcess>();
        List<GroupProcess> paintProcessSingle = new ArrayList<GroupProcess>();
        // The area must be a DataGroupAreaable, or the cast throws ClassCastException.
        DataGroupAreaable da = (DataGroupAreaable) das;
        if (da.getHeader() != null) {
            paintProcessList.add(makeHeaderProcess(dm, machine, da));
        }
        if (da.getDetail() != null) {
            paintProcessList.add(makeDetailProcess(dm, machine, da));
        }
        if (da.getTrailerGroup() != null) {
            paintProcessList.add(makeTrailerGroupProcess(dm, machine, da));
        }
        if (da.getHeaderGroup() != null) {
            paintProcessList.add(makeHeaderGroupProcess(dm, da));
        }
        if (da.getSummary() != null) {
            paintProcessList.add(makeSummerGroupProcess(dm, machine, da));
        }
        if (da.getFooter() != null) {
            paintProcessSingle.add(makeFooterGroupProcess(dm, da));
        }
        if (da.getPagination() != null) {
            paintProcessSingle.add(makePaginationProcess(dm, da));
        }
        mainPaint(rf, da, dm, fih, paintProcessList, paintProcessSingle);
    }

    /**
     * Removes every cell in the inclusive rectangle given as {firstRow, firstCol, lastRow,
     * lastCol}, the layout all area arrays here follow.
     */
    private static void removeCell(DataMetaable dm, int[] area) {
        for (int r = area[0]; r <= area[2]; r++) {
            for (int c = area[1]; c <= area[3]; c++) {
                dm.removeOtherColumn(r, c);
            }
        }
    }

    private GroupProcessBase makePaginationProcess(DataMetaable dm, DataGroupAreaable da) {
        final int[] area = da.getPagination();
        final List<List<CellDataMetaable>> list = cloneRowDescribe(area, dm);
        // The template is cloned first and its cells are then removed from the sheet metadata; in
        // the reverse order the clone would copy cleared cells. The footer block keeps its cells.
        removeCell(dm, area);
        return new GroupProcessBase() {
            @Override
            public List<List<CellDataMetaable>> getTemplateArea() {
                return list;
            }

            @Override
            public int[] getArea() {
                return area;
            }

            @Override
            public String toString() {
                return "PaginationProcess";
            }

            @Override
            public Group remake(FormulaItemHandler fih, DataMetaable dm, DataResultSet rs, TargetSupport ts, final Group rr) {
                // Paints only on the end row. Because it runs once after the row loop, it paints
                // at most one block, placed after everything else.
                if (rr.isEndRow()) {
                    rr.rowPoint = rr.rowPoint == 0 ? beginRowNum() : rr.rowPoint;
                    baseRemake(fih, dm, rs, ts, rr.rowPoint);
                    rr.rowPoint += rowSize();
                    rr.pageRownum += rowSize();
                    rr.reportRownum += rowSize();
                }
                return rr;
            }

        };
    }

    private GroupProcessBase makeFooterGroupProcess(DataMetaable dm, DataGroupAreaable da) {
        final int[] area = da.getFooter();
        final List<List<CellDataMetaable>> list = cloneRowDescribe(area, dm);
        return new GroupProcessBase() {
            @Override
            public List<List<CellDataMetaable>> getTemplateArea() {
                return list;
            }

            @Override
            public int[] getArea() {
                return area;
            }

            @Override
            public String toString() {
                return "FooterGroupProcess";
            }

            @Override
            public Group remake(FormulaItemHandler fih, DataMetaable dm, DataResultSet rs, TargetSupport ts, final Group rr) {
                // Same end-row rule as pagination; it advances all three counters by the block's
                // height.
                if (rr.isEndRow()) {
                    rr.rowPoint = rr.rowPoint == 0 ? beginRowNum() : rr.rowPoint;
                    baseRemake(fih, dm, rs, ts, rr.rowPoint);
                    rr.rowPoint += rowSize();
                    rr.pageRownum += rowSize();
                    rr.reportRownum += rowSize();
                }
                return rr;
            }

        };
    }

    private GroupProcessBase makeHeaderGroupProcess(DataMetaable dm, DataGroupAreaable da) {
        final int[] area = da.getHeaderGroup();
        final List<List<CellDataMetaable>> list = cloneRowDescribe(area, dm);
        return new GroupProcessBase() {
            @Override
            public List<List<CellDataMetaable>> getTemplateArea() {
                return list;
            }

            @Override
            public int[] getArea() {
                return area;
            }

            @Override
            public String toString() {
                return "HeaderGroupProcess";
            }

            @Override
            public Group remake(FormulaItemHandler fih, DataMetaable dm, DataResultSet rs, TargetSupport ts, final Group rr) {
                // Paints at the start of each new group, and only when the current row is one
                // Group marks for review.
                if (rr.isNewGroup() && rr.isReview()) {
                    rr.rowPoint = rr.rowPoint == 0 ? beginRowNum() : rr.rowPoint;
                    baseRemake(fih, dm, rs, ts, rr.rowPoint);
                    rr.rowPoint += rowSize();
                    rr.pageRownum += rowSize();
                }
                // reportRownum advances on every new group, even when nothing is painted, so rows
                // before the current page still count towards the header's page-boundary test.
                if (rr.isNewGroup()) rr.reportRownum += rowSize();
                return rr;
            }
        };
    }

    /**
     * Aggregate formulas are collected from the sheet before the block is cloned; both only read
     * the cells.
     */
    private GroupProcessBase makeSummerGroupProcess(DataMetaable dm, Machine machine, DataGroupAreaable da) {
        formulaPreprocess(dm, da.getSummary(), machine, PAINT_PROCESS_SUMMARY);
        final int[] area = da.getSummary();
        final List<List<CellDataMetaable>> list = cloneRowDescribe(area, dm);
        return new GroupProcessBase() {
            @Override
            public List<List<CellDataMetaable>> getTemplateArea() {
                return list;
            }

            @Override
            public int[] getArea() {
                return area;
            }

            @Override
            public String toString() {
                return "SummerGroupProcess";
            }

            @Override
            public Group remake(FormulaItemHandler fih, DataMetaable dm, DataResultSet rs, TargetSupport ts, Group rr) {
                if (rr.isEndRow()) {
                    rr.rowPoint = rr.rowPoint == 0 ? beginRowNum() : rr.rowPoint;
                    baseRemake(fih, dm, rs, ts, rr.rowPoint);
                    rr.rowPoint += rowSize();
                    // After the summary is painted, its aggregates are cleared and its sequence
                    // tally is reset to 1, so the next summary starts fresh.
                    doClear(fih, PAINT_PROCESS_SUMMARY);
                    ((VariableTally) fih.get(PARAMS_SUMMARY_SEQ)).clear(1);
                    rr.pageRownum += rowSize();
                    rr.reportRownum += rowSize();
                }
                return rr;
            }
        };
    }

    private GroupProcessBase makeTrailerGroupProcess(DataMetaable dm, Machine machine, DataGroupAreaable da) {
        formulaPreprocess(dm, da.getTrailerGroup(), machine, PAINT_PROCESS_TRAILERGROUP);
        final int[] area = da.getTrailerGroup();
        final List<List<CellDataMetaable>> list = cloneRowDescribe(area, dm);
        return new GroupProcessBase() {
            @Override
            public List<List<CellDataMetaable>> getTemplateArea() {
                return list;
            }

            @Override
            public int[] getArea() {
                return area;
            }

            @Override
            public String toString() {
                return "TrailerGroupProcess";
            }

            @Override
            public Group remake(FormulaItemHandler fih, DataMetaable dm, DataResultSet rs, TargetSupport ts, Group rr) {
                // On a new group, the finished group's trailer is painted if the row is under
                // review. Aggregates and the trailer tally are cleared whether or not anything was
                // painted.
                if (rr.isNewGroup()) {

                    if (rr.isReview()) {
                        // Starts at the detail block's first row rather than its own first row
                        // when nothing has been painted yet.
                        rr.rowPoint = rr.rowPoint == 0 ? rr.beginrownum : rr.rowPoint;
                        baseRemake(fih, dm, rs, ts, rr.rowPoint);
                        rr.rowPoint += rowSize();
                        rr.pageRownum += rowSize();
                    }
                    doClear(fih, PAINT_PROCESS_TRAILERGROUP);
                    ((VariableTally) fih.get(PARAMS_TRAILER_GROUP_SEQ)).clear(1);
                    rr.reportRownum += rowSize();
                }
                return rr;
            }
        };
    }

    private GroupProcessBase makeDetailProcess(DataMetaable dm, Machine machine, DataGroupAreaable da) {
        final int[] area = da.getDetail();
        final List<List<CellDataMetaable>> list = cloneRowDescribe(area, dm);
        return new GroupProcessBase() {
            @Override
            public List<List<CellDataMetaable>> getTemplateArea() {
                return list;
            }

            @Override
            public int[] getArea() {
                return area;
            }

            @Override
            public String toString() {
                return "DetailProcess";
            }

            @Override
            public Group remake(FormulaItemHandler fih, DataMetaable dm, DataResultSet rs, TargetSupport ts, Group rr) {
                // Paints one detail block per reviewed row. reportRownum advances for every row,
                // so rows before the current page still move the page-boundary count.
                if (rr.isReview()) {
                    rr.rowPoint = rr.rowPoint == 0 ? beginRowNum() : rr.rowPoint;
                    baseRemake(fih, dm, rs, ts, rr.rowPoint);
                    rr.rowPoint += rowSize();
                    rr.pageRownum += rowSize();
                }
                rr.reportRownum += rowSize();
                return rr;
            }
        };
    }


    private GroupProcessBase makeHeaderProcess(DataMetaable dm, Machine machine, DataGroupAreaable da) {
        final int[] area = da.getHeader();
        final List<List<CellDataMetaable>> list = cloneRowDescribe(area, dm);
        return new GroupProcessBase() {
            @Override
            public List<List<CellDataMetaable>> getTemplateArea() {
                return list;
            }

            @Override
            public int[] getArea() {
                return area;
            }

            @Override
            public String toString() {
                return "HeaderProcess";
            }

            @Override
            public Group remake(FormulaItemHandler fih, DataMetaable dm, DataResultSet rs, TargetSupport ts, Group rr) {
                // Paints the header whenever the report row count is a multiple of the page size;
                // with page size 20 that is at counts 0, 20, 40. A page size of 0 throws
                // ArithmeticException here.
                if (rr.isReview() && rr.reportRownum % rr.pageSize == 0) {
                    rr.rowPoint = rr.rowPoint == 0 ? beginRowNum() : rr.rowPoint;
                    baseRemake(fih, dm, rs, ts, rr.rowPoint);
                    rr.rowPoint += rowSize();
                    // With paging on, the header adds no rows to either counter, so it does not
                    // shift the page-boundary test.
                    if (rr.ispage == false) {
                        // When paging is off, the header counts towards the page and report rows
                        // like the other processes.
                        rr.pageRownum += rowSize();
                        rr.reportRownum += rowSize();
                    }
                }
                return rr;
            }
        };
    }

    /**
     * 收集区域内的聚合函数公式（sum、max、min、count、avg）
     */
    private void formulaPreprocess(DataMetaable dm, int[] area, Machine machine, byte paintProcess) {
        // Scans the inclusive rectangle {firstRow, firstCol, lastRow, lastCol}. A cell is
        // registered only when its formula starts with one of the five lowercase names and has '('
        // after index 0; "sum({amount})" qualifies and "SUM({amount})" does not.
        for (int r = area[0]; r <= area[2]; r++) {
            for (int c = area[1]; c <= area[3]; c++) {
                String formula = dm.getRowColumn(r, c).getGenerateFormat();
                if (StringUtil.isNotBlank(formula)) {
                    if (formula.indexOf('(') > 0 && (formula.startsWith("sum") || formula.startsWith("max") || formula.startsWith("min") || formula.startsWith("count") || formula.startsWith("avg"))) {
                        machine.add(paintProcess, formula);
                    }
                }
            }
        }
    }

    /**
     * Copies the template cells of the inclusive rectangle, so each process keeps its block even
     * after the sheet metadata changes.
     */
    private List<List<CellDataMetaable>> cloneRowDescribe(int[] area, DataMetaable dm) {
        return dm.cloneCells(area[0], area[1], area[2], area[3]);
    }

    /**
     * Fixed area-type code reported by this builder.
     */
    public int getAreaType() {
        return 1;
    }

    /**
     * Redeclaring toString lets the anonymous instances put into the handler produce their value
     * whenever they are turned into text.
     */
    private interface StringProcess {
        public String toString();
    }
}
