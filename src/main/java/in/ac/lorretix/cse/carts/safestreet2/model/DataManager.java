/*
 * Singleton that keeps running totals of uploaded files and bytes, persists them as JSON in
 * preferences through save and restore, and posts a FileUploadMessage on the default EventBus
 * whenever either total changes. Remaining file count and remaining bytes are read fresh from
 * FileUtil on each call rather than kept here. restore writes the saved values into the existing
 * instance, so totals added before it runs are overwritten.
 */
package in.ac.lorretix.cse.carts.safestreet2.model;

import com.google.gson.annotations.Expose;

import in.ac.lorretix.cse.carts.safestreet2.logger.Logg;
import in.ac.lorretix.cse.carts.safestreet2.messages.FileUploadMessage;
import in.ac.lorretix.cse.carts.safestreet2.util.FileUtil;
import in.ac.lorretix.cse.carts.safestreet2.utils.PreferenceHelper;

import org.greenrobot.eventbus.EventBus;

/**
 * Manages data ssage for taking care of data usage
 */
public class DataManager extends Model implements PersistentModel {

    private static final String TAG = DataManager.class.getSimpleName();
    // number of files remaining for upload
    int remainingFileCount = 0;
    // size of data remaining to be uploaded
    long remainingDataInBytes = 0;

    @Expose// total number of file uploaded so far
    int uploadedFileCount = 0;
    @Expose// total data uploaded so far
    long uploadedDataSizeInBytes = 0;

    private DataManager() {
        //Lazy holder injection
        Logg.i(TAG, "DataManager: constructor is called");
    }

    /**
     * The instance is built when this holder class is first initialized, which happens on the
     * first getInstance call.
     */
    private static class LazyHolder {
        private static final DataManager INSTANCE = new DataManager();
    }

    public static DataManager getInstance() {
        return LazyHolder.INSTANCE;
    }

    @Override
    public void save() {
        String json = gson.toJson(getInstance());
        Logg.i(TAG, "save: DataManager obj = " + json);
        PreferenceHelper.getInstance().putObject(DataManager.class.getName(), json);
    }

    @Override
    public void restore() {
        // An empty string means nothing was saved yet, and the totals keep their current values.
        String json = preferenceHelper.getObject(DataManager.class.getName());
        if (!json.isEmpty()) {
            DataManager dataManager = gson.fromJson(json, DataManager.class);
            // Copies into this object rather than replacing it, so every holder of getInstance
            // sees the restored totals.
            this.uploadedDataSizeInBytes = dataManager.getUploadedDataInBytes();
            this.uploadedFileCount = dataManager.getUploadedFileCount();
        }
    }

    public long getUploadedDataInBytes() {
        return uploadedDataSizeInBytes;
    }

    public int getUploadedFileCount() {
        return uploadedFileCount;
    }

    /**
     * Posts an empty FileUploadMessage after storing, so listeners can re-read the totals.
     */
    public void setUploadedFileCount(int uploadedFileCount) {
        this.uploadedFileCount = uploadedFileCount;
        EventBus.getDefault().post(new FileUploadMessage());
    }

    public void setUploadedDataInBytes(long uploadedData) {
        this.uploadedDataSizeInBytes = uploadedData;
        EventBus.getDefault().post(new FileUploadMessage());
    }

    /**
     * Counts pending files through FileUtil on every call instead of returning a stored value.
     */
    public int getRemainingFileCount() {
        return FileUtil.getCountOfPendingFiles();
    }

    public void setRemainingFileCount(int remainingFileCount) {
        this.remainingFileCount = remainingFileCount;
    }

    public long getRemainingDataInBytes() {
        return FileUtil.getSizeOfDataRemaining();
    }

    public void setRemainingDataInBytes(long remainingDataInBytes) {
        this.remainingDataInBytes = remainingDataInBytes;
    }

    /**
     * Goes through the setter, so one message is posted per call; e.g. a total of 3 plus 2 stores
     * 5.
     */
    public void addToUploadedFileCount(int count) {
        setUploadedFileCount(this.uploadedFileCount + count);
    }

    public void addToUploadedData(long ammountOfDataToAdd) {
        setUploadedDataInBytes(this.uploadedDataSizeInBytes + ammountOfDataToAdd);
    }
}
