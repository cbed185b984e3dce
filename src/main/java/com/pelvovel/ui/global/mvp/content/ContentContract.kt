/*
 * Pairs a content view, notified with the loaded ContentBase, with a presenter that fetches one
 * ContentApi page.
 */
package com.pelvovel.ui.global.mvp.content

import com.pelvovel.network.response.ContentBase
import com.pelvovel.ui.global.mvp.BaseView

interface ContentContract {

    interface View : BaseView {
        fun contentListLoaded(contentBase: ContentBase){}
    }

    interface Presenter {
        fun getContent(contentApi: ContentApi)
    }

}
