/*
 * Background service that, for each intent it handles on its worker thread, fetches the position
 * types with no parameters. It stores the response under MyPositionTypes and records the refresh
 * date only when the client reports no setup error and the response is longer than five
 * characters.
 */
package nl.velrevio.velrevio;

import android.app.IntentService;
import android.content.Intent;

import java.util.LinkedHashMap;
import java.util.Map;

public class PositionsPullService extends IntentService {
    public PositionsPullService() {
        super("PositionsPullService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        intent.getDataString();
        Map<String, Object> dataset = new LinkedHashMap<>();
        String url = ServiceUrl.GETPOSITIONTYPES;
        JSONHttpClient jsonHttpClient = new JSONHttpClient(this);
        if (jsonHttpClient.getErrorString().length() == 0) {
            String model = jsonHttpClient.Get(url, dataset);
            if (model.length() > 5) {
                Account.setProperty(this, "MyPositionTypes", model);
                Account.setPositionTypeRefreshDate(this);
            }
        }
    }
}
