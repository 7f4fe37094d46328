// Stand-in for the Youzan shop SDK (not served; the shop's server is not here).
package com.youzan.androidsdk.model.goods;

public class GoodsShareModel {
    private final String link;
    private final String title;
    private final String desc;

    public GoodsShareModel(String link, String title, String desc) {
        this.link = link;
        this.title = title;
        this.desc = desc;
    }

    public String getLink() {
        return link;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }
}
