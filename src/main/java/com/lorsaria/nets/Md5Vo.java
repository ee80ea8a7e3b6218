/*
 * One NetConstant history entry: URL, parameter digest and post-once flag.
 */
package com.lorsaria.nets;

public class Md5Vo {
    public static final String TAG = Md5Vo.class.getSimpleName();
    public String url;
    /**
     * 内容 参数获取
     */
    public String md5;
    /**
     * 是否post问题重复提交相关
     */
    public boolean isPostOnce;
}
