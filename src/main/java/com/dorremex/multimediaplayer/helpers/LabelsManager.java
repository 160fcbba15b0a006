/*
 * Resolves string resources through Android Resources and optionally fills their placeholders
 * through Res.replaceArg. The instance methods use the Context given to the constructor, while the
 * static overloads take a Context on every call, so they can be used without creating an object;
 * both paths read the string with getString and then pass it to the same replaceArg step.
 */
package com.dorremex.multimediaplayer.helpers;

import android.content.Context;

import com.dorremex.multimediaplayer.library.Res;

public class LabelsManager {
    private Context ctx = null;
    //--------------------------------------------------
    public LabelsManager(Context _ctx) {
        ctx = _ctx;
    }
    //--------------------------------------------------
    public String getLabelFromRes(int id){
        // Delegates to getRes, which reads through the stored Context; an id that does not exist
        // makes getString throw Resources.NotFoundException.
        return getRes(id);
    }
    //--------------------------------------------------
    public String replaceLabel(int id, String arg){
        return Res.replaceArg(getLabelFromRes(id), arg);
    }
    //--------------------------------------------------
    public String replaceLabelNumber(int id, int number){
        // The number is turned into its decimal text before substitution, for example 5 becomes
        // "5".
        return replaceLabel(id, String.valueOf(number));
    }

    //--------------------------------------------------
    //--------------------------------------------------
    //--------------------------------------------------
    public static String replaceLabels(Context ctx, int id, String[] args){
        // Passes every element of args to Res.replaceArg in one call, for labels with more than
        // one placeholder.
        return Res.replaceArg(getLabelFromRes(ctx, id), args);
    }
    //--------------------------------------------------
    public static String replaceLabel(Context ctx, int id, String arg){
        return Res.replaceArg(getLabelFromRes(ctx, id), arg);
    }
    //--------------------------------------------------
    public static String replaceLabelNumber(Context ctx, int id, int number){
        return Res.replaceArg(getLabelFromRes(ctx, id), String.valueOf(number));
    }
    //--------------------------------------------------
    public static String getLabelFromRes(Context ctx, int id){
        return ctx.getResources().getString(id);
    }
    //--------------------------------------------------
    private String getRes(int id){
        return ctx.getResources().getString(id);
    }
}
