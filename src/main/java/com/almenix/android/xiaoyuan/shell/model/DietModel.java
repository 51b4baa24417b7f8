/*
 * Loads recipe entries from two bundled JSON assets and serves them as random picks, meal-time
 * groups and goal groups. Every static method re-reads and re-parses its asset through
 * AssetsJsonFileUtils.getJson and Gson, so nothing is cached between calls and each call returns
 * new objects. Random picks collect entries of one freshly parsed list in a HashSet, and the
 * filters keep entries whose type string equals a fixed label.
 */
package com.almenix.android.xiaoyuan.shell.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.almenix.android.xiaoyuan.shell.util.AssetsJsonFileUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class DietModel implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Gson fills these fields by reflection, matching JSON keys to the exact field names (for
     * example Kcal and isCollect), so renaming a field changes how the assets parse; the setters
     * play no part in parsing.
     */
    private String image;
    private String type;
    private String name;
    private String step;
    private String Kcal;
    private String jiejie;
    private String shicai;
    private String buzhou;
    private boolean isCollect;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStep() {
        return step;
    }

    public void setStep(String step) {
        this.step = step;
    }

    public String getKcal() {
        return Kcal;
    }

    public void setKcal(String kcal) {
        Kcal = kcal;
    }

    public String getJiejie() {
        return jiejie;
    }

    public void setJiejie(String jiejie) {
        this.jiejie = jiejie;
    }

    public String getShicai() {
        return shicai;
    }

    public void setShicai(String shicai) {
        this.shicai = shicai;
    }

    public String getBuzhou() {
        return buzhou;
    }

    public void setBuzhou(String buzhou) {
        this.buzhou = buzhou;
    }

    public boolean isCollect() {
        return isCollect;
    }

    public void setCollect(boolean collect) {
        isCollect = collect;
    }

    /**
     * Builds a new list of new DietModel objects from the whole diet.json array on every call.
     */
    public static List<DietModel> getDietList(){
        String json = AssetsJsonFileUtils.getJson("diet.json");
        Gson gson = new Gson();
        return gson.fromJson(json, new TypeToken<List<DietModel>>(){}.getType());
    }

    /**
     * Draws random indexes until three different entries are held; DietModel keeps Object
     * equality, so the set only drops repeats of the same index within this one parse. The list
     * needs at least three entries for the loop to end, and an empty list makes nextInt throw.
     * Result order follows HashSet iteration, not draw order.
     */
    public static List<DietModel> getBannerList(){
        List<DietModel> dietList = getDietList();
        Random random = new Random();
        int bound = dietList.size();
        Set<DietModel> dietSet =new HashSet<>();
        while (dietSet.size()<3){
            dietSet.add(dietList.get(random.nextInt(bound)));
        }
        return new ArrayList<>(dietSet);
    }

    /**
     * With a target set size of one, the first draw ends the loop, so this returns one uniformly
     * random entry.
     */
    public static DietModel getHotDietData(){
        List<DietModel> dietList = getDietList();
        Random random = new Random();
        int bound = dietList.size();
        Set<DietModel> dietSet =new HashSet<>();
        while (dietSet.size()<1){
            dietSet.add(dietList.get(random.nextInt(bound)));
        }
        return new ArrayList<>(dietSet).get(0);
    }

    /**
     * Keeps matching entries in file order; an entry with a null type throws NullPointerException
     * here, as in the other type filters below.
     */
    public static List<DietModel> getBreakfastList(){
        List<DietModel> breakfastList = new ArrayList<>();
        List<DietModel> dietList = getDietList();
        for (int i = 0; i < dietList.size(); i++) {
            if (dietList.get(i).getType().equals("早餐")){
                breakfastList.add(dietList.get(i));
            }
        }
        return breakfastList;
    }
    public static List<DietModel> getLunchList(){
        List<DietModel> lunchList = new ArrayList<>();
        List<DietModel> dietList = getDietList();
        for (int i = 0; i < dietList.size(); i++) {
            if (dietList.get(i).getType().equals("午餐")){
                lunchList.add(dietList.get(i));
            }
        }
        return lunchList;
    }
    public static List<DietModel> getDinnerList(){
        List<DietModel> dinnerList = new ArrayList<>();
        List<DietModel> dietList = getDietList();
        for (int i = 0; i < dietList.size(); i++) {
            if (dietList.get(i).getType().equals("晚餐")){
                dinnerList.add(dietList.get(i));
            }
        }
        return dinnerList;
    }

    /**
     * Same draw as getBannerList but for six distinct entries, so diet.json must hold at least
     * six.
     */
    public static List<DietModel> getHotDietList(){

        List<DietModel> dietList = getDietList();
        Random random = new Random();
        int bound = dietList.size();
        Set<DietModel> dietSet =new HashSet<>();
        while (dietSet.size()<6){
            dietSet.add(dietList.get(random.nextInt(bound)));
        }
        return new ArrayList<>(dietSet);
    }

    /**
     * Reads sort.json into the same model; the two goal filters below select from it.
     */
    public static List<DietModel> getSortList(){
        String json = AssetsJsonFileUtils.getJson("sort.json");
        Gson gson = new Gson();
        return gson.fromJson(json, new TypeToken<List<DietModel>>(){}.getType());
    }

    public static List<DietModel> getZenJiList(){
        List<DietModel> zenJiList = new ArrayList<>();
        List<DietModel> dietList = getSortList();
        for (int i = 0; i < dietList.size(); i++) {
            if (dietList.get(i).getType().equals("增肌")){
                zenJiList.add(dietList.get(i));
            }
        }
        return zenJiList;
    }
    public static List<DietModel> getJianZhiList(){
        List<DietModel> jianZhiList = new ArrayList<>();
        List<DietModel> dietList = getSortList();
        for (int i = 0; i < dietList.size(); i++) {
            if (dietList.get(i).getType().equals("减脂")){
                jianZhiList.add(dietList.get(i));
            }
        }
        return jianZhiList;
    }
}
