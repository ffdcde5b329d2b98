/*
 * Lists the user's saved bank cards from the JSON in the "banklistjson" extra, followed by a final
 * row for adding a new card. getbankName first builds a map from bank id to bank name out of two
 * string arrays. getList then uses that map to label each card with its bank name, its last four
 * digits and its card type.
 */
package com.weldera.jincaopan.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.weldera.jincaopan.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JiebangDemo extends Activity {
    private ListView listview;
    private String[] nameitems,banknumber;
    private String bankListJson;
    private HashMap<String, String> namemap;
    private List<String> banknumberlist,bankidlist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jiebang_acivity);
        bankListJson = this.getIntent().getStringExtra("banklistjson");
        // The name map has to exist before init, because getList looks up every card's bank name
        // in it.
        this.namemap = getbankName();
        init();
    }

    private void init() {
        listview = (ListView) findViewById(R.id.jiebang_list);
       
        String[] mItems = getList();
        ArrayAdapter<String> _Adapter = new ArrayAdapter<String>(this, R.layout.activity_spinner_item_layout,mItems);
        listview.setAdapter(_Adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
            }
            
        });
    }
    
    String[] getList(){
        String[] mItems = null;
        // banknumberlist gets one entry for every row, the add row included, so its indices match
        // list positions; bankidlist holds the cards only.
        banknumberlist = new ArrayList<String>();
        bankidlist = new ArrayList<String>();
        try {
            JSONObject jsonObject = new JSONObject(bankListJson);
            
            JSONArray jsonArray = jsonObject.getJSONArray("cardInfo");
            // One extra slot holds the add row: 3 cards give 4 rows, with cards at indices 0 to 2
            // and the add row at index 3.
            mItems = new String[jsonArray.length()+1];
            for (int i = 0; i <= jsonArray.length(); i++) {
                if(i == jsonArray.length()){
                    Log.e("i", i+"");
                    mItems[i] = "添加新的银行卡";
                    banknumberlist.add("888888");
                    break;
                }
                // A label is the bank name plus the last four digits of storablePan, so
                // "6222020012345678" gives "5678". It is tagged as a credit card when cardType
                // equals "0001" and as a savings card otherwise.
                String banknumber = jsonArray.getJSONObject(i).getString("storablePan");
                String name = namemap.get(jsonArray.getJSONObject(i).getString("bankId"));
                banknumberlist.add(banknumber);
                bankidlist.add(jsonArray.getJSONObject(i).getString("bankId"));
                if(jsonArray.getJSONObject(i).getString("cardType").equals("0001")){
                    mItems[i] = name+" "+banknumber.substring(banknumber.length()-4, banknumber.length())+"\t (信用卡)";
                }else{
                    mItems[i] = name+" "+banknumber.substring(banknumber.length()-4, banknumber.length())+"\t (储蓄卡)";
                }
            }
            return mItems;
        } catch (JSONException e) {
            // Entries added to the two lists before the parse error are kept.
            e.printStackTrace();
            mItems = new String[0];
        }
        // Returns no entries if the JSON cannot be read.
        return mItems;
        
        
        
    }
    HashMap<String, String> getbankName(){
        nameitems = getResources().getStringArray(R.array.bank_name_list);
        banknumber = getResources().getStringArray(R.array.bank_bumber_list);
        HashMap<String, String> map = new HashMap<String, String>();
        // The two arrays are paired by index, and a repeated bank number keeps the later name.
        for(int i=0;i<nameitems.length;i++){
            map.put(banknumber[i], nameitems[i]);
        }
        return map;
    }
    
    
}
