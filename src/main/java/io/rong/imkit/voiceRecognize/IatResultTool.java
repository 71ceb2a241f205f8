/*
 * Builds recognized text from JSON result fragments. stringFromNormal joins every w value inside
 * each ws entry's cw array. Two accumulating modes keep their state in a lazily created singleton:
 * a list driven by pgs_1, and an sn-keyed map where pgs rpl replaces a range. Passing is_org true
 * returns the joined text and then clears that mode's state for the next run.
 */
package io.rong.imkit.voiceRecognize;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class IatResultTool {
    private List<String> __wordArr_s;
    private Map<Integer,Object> __wordMap_c;
    /**
     * Shared by every static method; getInstance creates it once and fills both collections.
     */
    private static IatResultTool instance;

    public static synchronized IatResultTool getInstance(){
        if (instance==null){
            instance = new IatResultTool();
            instance.reset__wordArr_s();
            instance.reset__wordMap_c();
        }
        return instance;
    }

    private  void reset__wordArr_s(){
        __wordArr_s = new ArrayList<String>();
    }

    private void reset__wordMap_c(){
        // Orders fragments by ascending sn so iterating the keys yields them in sequence.
        __wordMap_c =  new TreeMap<Integer, Object>(new Comparator<Integer>() {
            @Override
            public int compare(Integer integer, Integer t1) {
                return integer.compareTo(t1);
            }
        });
    }

    /**
     * Replaces the shared instance; the reset methods are not run, so its collections are used as
     * given.
     */
    public static void setInstance(IatResultTool instance) {
        IatResultTool.instance = instance;
    }

    /**
     * Null input gives an empty string; ws [{cw:[{w:"hel"},{w:"lo"}]},{cw:[{w:"!"}]}] gives
     * "hello!".
     */
    public static String stringFromNormal(String ret){
        if (ret==null){
            return "";
        }
        JSONArray words = null;
        StringBuffer wordBuffer = new StringBuffer();
        IatResultEntity temp = JSON.parseObject(ret, IatResultEntity.class);
        if (temp!=null){
            words = (JSONArray)temp.getWs();
            for (int i=0 ; i<words.size(); i++){
                JSONArray words_son = words.getJSONObject(i).getJSONArray("cw");
                for (int k=0;k<words_son.size();k++){
                    String word = words_son.getJSONObject(k).getObject("w",String.class);
                    wordBuffer.append(word);
                }
            }
        }
        return wordBuffer.toString();
    }

    public static String stringFromSimple(String json,boolean is_org){
        List<String> __tempWords = null;
        __tempWords = getInstance().get__wordArr_s();
        if (json!=null){
            IatResultEntity temp = JSON.parseObject(json, IatResultEntity.class);
            if (temp!=null){
                int pgs_1 = temp.getPgs_1();
                String res = stringFromNormal(json);
                // Each result overwrites the last slot, and pgs_1 of 1 opens a new empty slot that
                // the next result fills. On an empty list the text is not stored, so a first
                // result with pgs_1 1 only creates the slot.
                if (__tempWords.size()>0){
                    __tempWords.remove(__tempWords.size()-1);
                    __tempWords.add(res);
                }
                if (pgs_1==1){
                    __tempWords.add("");
                }
            }
        }
        StringBuffer result = new StringBuffer();
        for (String s: __tempWords) {
            result.append(s);
        }
        // Cleared after the text is built, so the returned string still holds the final fragment.
        if (is_org){
            getInstance().reset__wordArr_s();
        }
        return result.toString();
    }

    public static String stringFromComplex(String json,boolean is_org){
        Map<Integer,Object> __tempWords = null;
        __tempWords = getInstance().get__wordMap_c();
        if (json!=null){
            IatResultEntity temp = JSON.parseObject(json, IatResultEntity.class);
            if (temp!=null){
                String pgs = temp.getPgs();
                // The map key; a result with a repeated sn overwrites the earlier text.
                Integer sn = Integer.valueOf(temp.getSn());
                if (pgs.equals("rpl")){
                    String[] rg = temp.getRg();
                    int start = Integer.parseInt(rg[0]);
                    int end = Integer.parseInt(rg[1]);
                    // Removes keys from start to end inclusive: rg ["2","3"] drops fragments 2 and
                    // 3 before this sn's text is put.
                    for (int i = start ; i<=end ; i++){
                        __tempWords.remove(Integer.valueOf(i));
                    }
                }
                String jsonRet = stringFromNormal(json);
                __tempWords.put(sn,jsonRet);
            }
        }
        StringBuffer result = new StringBuffer();
        Iterator<Integer> it = __tempWords.keySet().iterator();
        while (it.hasNext()){
            Object elemt = __tempWords.get(it.next());
            result.append(elemt);
        }
        if (is_org){
            getInstance().reset__wordMap_c();
        }
        return result.toString();
    }

    public List<String> get__wordArr_s() {
        return __wordArr_s;
    }

    public Map<Integer, Object> get__wordMap_c() {
        return __wordMap_c;
    }

    /**
     * Replaces the list stringFromSimple appends to; the map has no matching setter.
     */
    public void set__wordArr_s(List<String> __wordArr_s) {
        this.__wordArr_s = __wordArr_s;
    }
}
