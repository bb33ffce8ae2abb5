package in.ac.lorretix.cse.carts.safestreet2.networking;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * Retrofit interface for a multipart POST to "rides/", relative to the base URL, carrying an
 * Authorization header, a text "rider" part and two file parts.
 */
public interface FileUploadService {
    @Multipart
    @POST("rides/")
    Call<ResponseBody> upload(
            @Header("Authorization") String auth_token,
            @Part("rider") RequestBody rider,
            @Part MultipartBody.Part gps_log_file,
            @Part MultipartBody.Part acc_log_file
    );
}
