/*
 * Sends one ride's GPS and acceleration log files, tagged with the stored user's email, to the
 * rides endpoint as a single multipart POST. The constructor restores User from preferences so the
 * email is available. upload then builds the parts using ServiceGenerator's form names, adds a
 * Basic Authorization header and executes the call synchronously.
 */
package in.ac.lorretix.cse.carts.safestreet2.networking;

import android.content.Context;
import android.util.Base64;

import in.ac.lorretix.cse.carts.safestreet2.logger.Logg;
import in.ac.lorretix.cse.carts.safestreet2.model.DataManager;
import in.ac.lorretix.cse.carts.safestreet2.model.User;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class FileUploader {

    private static final String TAG = FileUploader.class.getSimpleName();
    DataManager dataManager = DataManager.getInstance();
    Context ctx;
    User user = User.getInstance();
    public FileUploader(Context ctx) {
        this.ctx = ctx;
        user.restore();
    }

    /**
     * Returns null, without making any request, when the email is null or empty; otherwise it
     * returns the server response whatever its status. call.execute blocks, so this must run off
     * Android's main thread, and network failures surface as IOException.
     */
    public Response<ResponseBody> upload(File gpslog, File acclog) throws IOException {

        FileUploadService service =
                ServiceGenerator.createService(FileUploadService.class);
        String emailID=user.getEmail();
        Response<ResponseBody> response=null;
        if(emailID != null && !emailID.isEmpty()) {
            Logg.i(TAG, "upload: emailid = " + emailID);
            RequestBody rider_id = RequestBody.create(MediaType.parse("multipart/form-data"), emailID);
            RequestBody gpslog_body = RequestBody.create(MediaType.parse("multipart/form-data"), gpslog);
            RequestBody acclog_body = RequestBody.create(MediaType.parse("multipart/form-data"), acclog);
            MultipartBody.Part gpslog_multi = MultipartBody.Part.createFormData(ServiceGenerator.GPS_LOG_FILE_FORM_NAME, gpslog.getName(), gpslog_body);
            MultipartBody.Part acclog_multi = MultipartBody.Part.createFormData(ServiceGenerator.ACCELERATION_LOG_FILE_FORM_NAME, acclog.getName(), acclog_body);
            String user_credential = "uploader@host.example:PASSWORD_PLACEHOLDER";
            long beforeUpload = System.currentTimeMillis();
            Logg.d(TAG, "File upload starts: " + beforeUpload);
            byte[] creds_bytes = user_credential.getBytes("UTF-8");
            // The Basic header is the base64 of the UTF-8 credential bytes; NO_WRAP stops Base64
            // adding a line break that would break the header value.
            String auth_token = "Basic " + Base64.encodeToString(creds_bytes, Base64.NO_WRAP);
            Call<ResponseBody> call = service.upload(auth_token, rider_id, gpslog_multi, acclog_multi);
            response = call.execute();
        }
        else{
            Logg.e(TAG,"upload: email id is null or empty");
        }
        return response;
    }
}
