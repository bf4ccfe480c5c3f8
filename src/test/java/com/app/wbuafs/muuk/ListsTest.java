/*
 * Checks the list screens against backend data. Agriculture tiles open AgricultureInfo with the
 * kind to load, the service tiles open their two screens, and a query row opens the answer screen
 * with all of its fields. row() waits until the RecyclerView's adapter holds exactly the expected
 * count and the requested position is laid out. That way the assertions read rows the backend
 * returned rather than an empty or partial list.
 */
package com.app.wbuafs.muuk;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class ListsTest extends TestSupport {
    /** The row views of the activity's list, once the backend's rows are in. */
    static View row(Activity activity, int count, int position) {
        RecyclerView list = activity.findViewById(R.id.myRecycler);
        // findViewHolderForAdapterPosition returns null for a row not yet laid out, hence its
        // check in the wait; the wait fails after TestSupport's ten-second limit.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count
                && list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void tilesOpenAgricultureInfoListingTheBackendsRows() throws Exception {
        // The cow and sheep tiles map to "agriculture" and "horticulture", and the kind also picks
        // the get_<kind>.php endpoint.
        int[] tiles = {R.id.cow, R.id.sheep};
        String[] kinds = {"agriculture", "horticulture"};
        for (int i = 0; i < 2; i++) {
            AgricultureList list = open(AgricultureList.class);
            list.findViewById(tiles[i]).performClick();
            Intent intent = started(list);
            assertEquals(AgricultureInfo.class.getName(), intent.getComponent().getClassName());
            assertEquals(kinds[i], intent.getStringExtra("data_name"));

            JSONArray rows = new JSONArray(get("http://portal.example/AppData/get_" + kinds[i] + ".php"));
            // The row at position 1, the second, is compared so a screen that only shows the first
            // row would fail.
            View row = row(open(AgricultureInfo.class, intent), rows.length(), 1);
            assertEquals(rows.getJSONObject(1).getString("question"), text(row, R.id.myQuestion));
            assertEquals(rows.getJSONObject(1).getString("answer"), text(row, R.id.myAnswer));
        }
    }

    @Test
    public void serviceTilesOpenTheirScreensAndComeBack() {
        Service service = open(Service.class);
        service.findViewById(R.id.cow).performClick();
        Intent clinical = started(service);
        // In Service the same two ids carry "cow" and "bird"; their intents open Service_Clinical
        // and Service_Production below.
        assertEquals("cow", clinical.getStringExtra("data_name"));
        service.findViewById(R.id.sheep).performClick();
        Intent production = started(service);
        assertEquals("bird", production.getStringExtra("data_name"));

        Activity screen = open(Service_Clinical.class, clinical);
        screen.onBackPressed();
        assertStarted(Service.class, screen);
        screen = open(Service_Production.class, production);
        screen.onBackPressed();
        assertStarted(Service.class, screen);
    }

    @Test
    public void queryRowOpensTheAnswerScreenWithTheQuery() throws Exception {
        JSONObject query = new JSONArray(get("http://portal.example/AppData/get_query.php")).getJSONObject(1);
        QueryActivity queries = open(QueryActivity.class);
        // The backend must return two queries, and row 1 must show the fixed prefix followed by
        // that query's date.
        View row = row(queries, 2, 1);
        assertEquals("বার্তা - " + query.getString("date"), text(row, R.id.myText));
        row.findViewById(R.id.myShare).performClick();
        Intent intent = started(queries);
        assertEquals(Message_Answer.class.getName(), intent.getComponent().getClassName());
        // All nine keys, id included, must arrive as extras; the key is the assertion message, so
        // a failure names the field.
        for (String key : new String[]{"id", "phone", "msg", "img_url", "snd_url", "date", "msg_ans", "img_url_ans", "snd_url_ans"}) {
            assertEquals(key, query.getString(key), intent.getStringExtra(key));
        }
        queries = open(QueryActivity.class);
        queries.onBackPressed();
        // Back from the query list must lead to MainActivity.
        assertStarted(MainActivity.class, queries);
    }
}
