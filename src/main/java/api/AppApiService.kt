package api

import com.oplus.sharescreen.domain.entities.request.BaseResponse
import kotlinx.coroutines.Deferred
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Url

/**
 * Every server path takes the same form: the sealed JSON body, its signature and the signing time.
 */
interface AppApiService {

    @POST
    fun request(
        @Url path: String,
        @Body body: String,
        @Header("sign") sign: String,
        @Header("ts") ts: Int
    ): Deferred<Response<BaseResponse>>
}
