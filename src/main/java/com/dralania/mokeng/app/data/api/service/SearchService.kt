package com.dralania.mokeng.app.data.api.service

import com.dralania.mokeng.app.data.entity.CommonResponse
import io.reactivex.Observable
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

@JvmSuppressWildcards
interface SearchService {
    /**
     * Records a search or its outcome (SearchPoint); the reply carries nothing.
     */
    @FormUrlEncoded
    @POST("/searchActRecord/record")
    fun searchRecord(@FieldMap map: Map<String, Any>): Observable<CommonResponse<Void>>
}
