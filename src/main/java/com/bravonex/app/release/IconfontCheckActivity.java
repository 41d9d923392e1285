/*
 * Lists each icon-font glyph named in the iconfont_lists array beside its resource name, so the
 * glyphs can be checked by eye.
 */
package com.bravonex.app.release;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.bravonex.app.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class IconfontCheckActivity extends ParentActivity {
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.intl_activity_iconfont_check_layout);
        ListView listView = (ListView) findViewById(R.id.iconfont_listview);
        String[] iconIds = getResources().getStringArray(R.array.iconfont_lists);
        String[] from = {"icon","text"};
        int[] to = {R.id.iconfont_icon,R.id.iconfont_text};
        List<Map<String, String>> data = new ArrayList<Map<String, String>>();
        // getIdentifier returns 0 when no string resource has that name, so such entries are left
        // out of the list.
        for(int i = 0; i < iconIds.length; i++) {
        	Map<String, String> map = new androidx.collection.ArrayMap<String,String>();
        	int id = getResources().getIdentifier(iconIds[i], "string", getPackageName());
        	if(id != 0) {
        		map.put("icon", getResources().getString(id));
        		map.put("text", iconIds[i]);
        		data.add(map);
        	}
        }
        SimpleAdapter adapter = new SimpleAdapter(this,data,R.layout.iconfont_item,from,to);
        listView.setAdapter(adapter);
    }
}
