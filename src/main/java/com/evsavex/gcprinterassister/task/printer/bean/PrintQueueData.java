/*
 * Mutable holder for one print queue entry. It carries either a single ImageItem or a list of
 * them, depending on which constructor is used, plus the isAutoWalkPaper flag. The field that
 * isn't set stays null, so readers must null-check getPrintInfo and getPrintInfos. The no-argument
 * constructor leaves both null and the flag false.
 */
package com.evsavex.gcprinterassister.task.printer.bean;

import java.util.List;

import app.image.ImageItem;

public class PrintQueueData {
    private boolean isAutoWalkPaper;
    private ImageItem printInfo;
    private List<ImageItem> printInfos;

    public PrintQueueData(ImageItem printInfo, boolean isAutoWalkPaper) {
        this.printInfo = printInfo;
        this.isAutoWalkPaper = isAutoWalkPaper;
    }
    public PrintQueueData(List<ImageItem> printInfos, boolean isAutoWalkPaper) {
        this.printInfos = printInfos;
        this.isAutoWalkPaper = isAutoWalkPaper;
    }
    public PrintQueueData(){}

    public List<ImageItem> getPrintInfos() {
        return printInfos;
    }

    public boolean isAutoWalkPaper() {
        return isAutoWalkPaper;
    }

    public void setAutoWalkPaper(boolean autoWalkPaper) {
        isAutoWalkPaper = autoWalkPaper;
    }

    public ImageItem getPrintInfo() {
        return printInfo;
    }

    public void setPrintInfo(ImageItem printInfo) {
        this.printInfo = printInfo;
    }

    public void setPrintInfos(List<ImageItem> printInfos) {
        this.printInfos = printInfos;
    }
}
