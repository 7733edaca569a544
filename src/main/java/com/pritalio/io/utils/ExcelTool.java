/*
 * Reads the first sheet of a spreadsheet file. It returns either just the header row, or each data
 * row as a map keyed ID, LON, LAT and ATTRn. Both public methods open the workbook read-only, pass
 * rows through readRow, and close the workbook in finally so the file is released even when
 * reading throws. The single instance shares one DataFormatter, so cells come out as the sheet
 * displays them.
 */
package com.pritalio.io.utils;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 读取导入用的Excel：第一个工作表，首行为表头，前三列为 ID、经度、纬度，其后为属性列
 */
public class ExcelTool {
    private static final ExcelTool instance = new ExcelTool();
    private final DataFormatter formatter = new DataFormatter();

    public static ExcelTool getInstance() {
        return instance;
    }

    /** 表头各列名称 */
    public List<String> readXlsHead(String path) throws IOException {
        Workbook workbook = WorkbookFactory.create(new File(path), null, true);
        try {
            return readRow(workbook.getSheetAt(0).getRow(0));
        } finally {
            workbook.close();
        }
    }

    /** 数据行：ID、LON、LAT，其余各列依次为 ATTR1、ATTR2… */
    public List<Map<String, String>> readExcel(String path) throws IOException {
        List<Map<String, String>> list = new ArrayList<>();
        Workbook workbook = WorkbookFactory.create(new File(path), null, true);
        try {
            Sheet sheet = workbook.getSheetAt(0);
            // The header's cell count fixes how many ATTR keys every row gets. getLastCellNum is
            // one past the last index, so a five-column header yields ATTR1 and ATTR2.
            int columns = sheet.getRow(0).getLastCellNum();
            for (int r = 1; r <= sheet.getLastRowNum(); r++) {
                List<String> cells = readRow(sheet.getRow(r));
                // Rows that are missing, blank, or have an empty first cell are skipped rather
                // than stored with an empty ID.
                if (cells.isEmpty() || cells.get(0).isEmpty()) {
                    continue;
                }
                Map<String, String> map = new HashMap<>();
                map.put("ID", cells.get(0));
                map.put("LON", cells.get(1));
                map.put("LAT", cells.get(2));
                for (int c = 3; c < columns; c++) {
                    // A row shorter than the header still gets every ATTR key, filled with an
                    // empty string. For example, a four-cell row under a five-column header gets
                    // ATTR2 "".
                    map.put("ATTR" + (c - 2), c < cells.size() ? cells.get(c) : "");
                }
                list.add(map);
            }
        } finally {
            workbook.close();
        }
        return list;
    }

    private List<String> readRow(Row row) {
        List<String> cells = new ArrayList<>();
        if (row != null) {
            for (int c = 0; c < row.getLastCellNum(); c++) {
                cells.add(formatter.formatCellValue(row.getCell(c)).trim());
            }
        }
        return cells;
    }
}
