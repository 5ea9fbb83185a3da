/*
 * Shows a grid of three buttons built from two parallel arrays and acts on a tap according to its
 * grid position. The first button opens ConsumeRedoActivity, the third closes this screen, and the
 * second does nothing. onCreate sets the layout before calling InitGridItem, because InitGridItem
 * looks the grid view up in that layout.
 */
package com.ixtetor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

public class OtherTradeActivity extends CustomWindowActivity {
	
	private GridView m_gridView;	
	private GridViewButtonAdapter m_gridViewButtonAdapter;
	private List<GridViewButtonItem> m_gridViewButtonItemList;
	
    /**
     * InitGridItem loops over this array's length and reads m_listReourceName with the same index,
     * so the names array must be at least as long. Entry i of both arrays becomes grid item i, so
     * reordering them changes which switch case a button reaches.
     */
    static final private int[] m_listReourceId = { 
         R.drawable.main_menu_06, 
         R.drawable.main_menu_07, 
         R.drawable.main_menu_10};	
	
    static final private String[] m_listReourceName = {           
        "撤销", 
        "退货",  
        "返回"};
        
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		
		setContentView(R.layout.all_function_main);
		
		m_title.setText("其他交易");	
		InitGridItem();
	}
	
	void InitGridItem()
	{
		m_gridViewButtonItemList = new ArrayList<GridViewButtonItem>();
		
		for(int i=0;i<m_listReourceId.length;i++)
		{	    		
			m_gridViewButtonItemList.add(new GridViewButtonItem(m_listReourceId[i],
				m_listReourceName[i]));		
		}		

		 // This lookup only finds the grid after setContentView has loaded all_function_main,
		 // which is why onCreate calls InitGridItem last.
		 m_gridView = (GridView)findViewById(R.id.gridView1);
		 m_gridViewButtonAdapter = new
	                GridViewButtonAdapter(this,m_gridViewButtonItemList);
		 m_gridView.setAdapter(m_gridViewButtonAdapter);
		 m_gridView.setOnItemClickListener(new gridView_Item_OnItemClickListener());				
	}	
	
	public class gridView_Item_OnItemClickListener implements AdapterView.OnItemClickListener
	{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) 
		{		
	        // position is the item's index in m_gridViewButtonItemList, so case 0 is the first
	        // entry of the resource arrays.
	        switch (position) {
	        case 0://撤销
	        {
	        	Intent intent = new Intent(m_activity,ConsumeRedoActivity.class);	
	        	
	        	startActivity(intent);
	        }
	        break;
	        case 1://退货
	        
	        	break;
	        case 2://返回
	        	finish();
	        	break;
	        case 3:
	        
	        	
	        	break;
	        case 4:
	        
	        	
	        	break;
	        }
		}
		
	}	

}
