package com.pritalio.soil.monitoring.adapter.sample;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 历史检测样本列表：行与历史入库样本相同，由服务端返回的 JSONObject 转换而来
 */
public class HistoryTestSampleAdapter extends LoadMoreAdapter {
    private List<JSONObject> logList;
    private List<Map<String, String>> dataList;

    public HistoryTestSampleAdapter(List<JSONObject> logList) {
        this(logList, new ArrayList<Map<String, String>>());
    }

    private HistoryTestSampleAdapter(List<JSONObject> logList, List<Map<String, String>> dataList) {
        super(dataList);
        this.logList = logList;
        this.dataList = dataList;
    }

    /**
     * 调用方改动列表后以新的加载状态刷新，此时重新转换全部行
     */
    @Override
    public void setLoadState(int loadState) {
        dataList.clear();
        for (JSONObject sampleLog : new ArrayList<>(logList)) {
            Map<String, String> objSample = new HashMap<>();
            for (Iterator<String> keys = sampleLog.keys(); keys.hasNext(); ) {
                String key = keys.next();
                objSample.put(key, sampleLog.optString(key));
            }
            dataList.add(objSample);
        }
        super.setLoadState(loadState);
    }
}
