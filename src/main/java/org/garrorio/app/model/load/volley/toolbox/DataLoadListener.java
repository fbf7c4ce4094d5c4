/*
 * Callback through which a request hands back its parsed reply.
 */
package org.garrorio.app.model.load.volley.toolbox;

import org.garrorio.app.bean.BaseInfo;

/**
 * 网络请求回调, 在主线程调用, 每个请求一次
 */
public interface DataLoadListener {
    void OnLoadDataListener(BaseInfo info);
}
