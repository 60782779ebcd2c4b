/*
 * Shows notes and folders, read through ActiveAndroid into NoteFilePojo records, as a draggable
 * grid, one folder level at a time. currentPojo is the folder being shown, and id 0 with pid 0
 * stands for the root. The action bar buttons switch among three modes that decide what an item
 * tap does: open or enter the item, rename it, or toggle its check for deletion. Creating,
 * renaming and deleting go through NoteFilePojo static helpers, after which the adapter and the
 * empty placeholder are refreshed. Drag reordering only sets a flag; changeIndex saves the new
 * order when the user leaves the folder.
 */
package cn.com.quarelor.oa.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Toast;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.adapter.NoteGridAdapter;
import cn.com.quarelor.oa.models.NoteFilePojo;
import cn.com.quarelor.oa.tools.DateUtil;
import cn.com.quarelor.oa.tools.FileUtil;
import cn.com.quarelor.oa.tools.Utils;
import cn.com.quarelor.oa.widgets.ActionBar;
import cn.com.quarelor.oa.widgets.TwDialogBuilder;
import cn.com.quarelor.oa.write.activity.TrueActivity;
import cn.com.quarelor.oalibrary.widgets.DynamicGridView;
import cn.com.quarelor.word.model.FileObject;

import com.activeandroid.query.Select;

import java.io.File;

public class NoteFragment extends BaseFragment{

	private DynamicGridView gridView;
	private NoteGridAdapter adapter;
	private View btn1,btn2,btn3,finishBtn,delBtn;
	private View popupWindowView,noDataView;
	private PopupWindow popupWindow;
	/**
	 * Holds 0 for normal, 1 for rename or any other value for select-to-delete, as set by
	 * btnChange; item clicks and finishBtn read it.
	 */
	private int currentModel;
	private EditText inputView;
	/**
	 * The folder whose children fill the grid; its mId becomes the parent id of new items.
	 */
	private NoteFilePojo currentPojo;
	/**
	 * Set once a drag moves an item, which makes changeIndex save positions.
	 */
	private boolean change = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // Starts at the root sentinel so the back action's mId==0 test closes the screen.
	    currentPojo = new NoteFilePojo();
	    currentPojo.setId(0L);
	    currentPojo.setPid(0);
    }
	
	/**
	 * Mode 0 shows add, rename and edit; mode 1 shows only finish; any other value shows finish
	 * and delete.
	 */
	private void btnChange(int model){
		currentModel = model;
		if(model==0){
			btn1.setVisibility(View.VISIBLE);
			btn2.setVisibility(View.VISIBLE);
			btn3.setVisibility(View.VISIBLE);
			finishBtn.setVisibility(View.GONE);
			delBtn.setVisibility(View.GONE);
		}else if(model==1){
			btn1.setVisibility(View.GONE);
			btn2.setVisibility(View.GONE);
			btn3.setVisibility(View.GONE);
			finishBtn.setVisibility(View.VISIBLE);
			delBtn.setVisibility(View.GONE);
		}else{
			btn1.setVisibility(View.GONE);
			btn2.setVisibility(View.GONE);
			btn3.setVisibility(View.GONE);
			finishBtn.setVisibility(View.VISIBLE);
			delBtn.setVisibility(View.VISIBLE);
		}
	}
	
	private void setAction() {

        setHomeAction(new ActionBar.Action() {
            @Override
            public void performAction(View view) {
            	// At the root the order is saved and the screen closes. Otherwise it lists the
            	// parent's children and loads the parent record, e.g. inside folder 5 with pid 2
            	// it shows children of 2 and currentPojo becomes record 2.
            	if(currentPojo.mId==0){
            		changeIndex();
            		finish();
            	}else{
            		changeIndex();
            		showData(currentPojo.getPid());
            		currentPojo = new Select().from(NoteFilePojo.class)
							.where("Id=?", currentPojo.getPid())
							.executeSingle();
            		// A parent of 0 means the root again and finds no record, so reset to the id 0
            		// and pid 0 sentinel and the next back press closes the screen.
            		if(currentPojo==null){
            			currentPojo = new NoteFilePojo();
            		    currentPojo.setId(0L);
            		    currentPojo.setPid(0);
            		}
            	}
            }
			
			@Override
			public int getDrawable() {
				return R.drawable.oa_icon_back;
			}

			@Override
			public String getTitle() {
				return null;
			}

			@Override
			public String getTitleMsg() {
				return getString(R.string.oa_work_log);
			}
        });

        btn1 = addRightAction(new ActionBar.Action(){

			@Override
			public int getDrawable() {
				return 0;
			}

			@Override
			public String getTitle() {
				return getString(R.string.oa_add);
			}

			@Override
			public String getTitleMsg() {
				return null;
			}

			@Override
			public void performAction(View view) {
				LayoutInflater mLayoutInflater = LayoutInflater
						.from(getActivity());
				popupWindowView = mLayoutInflater.inflate(
						R.layout.oa_pick_window, null);
				// Built anew on each tap as a full-screen focusable popup; the background drawable
				// lets outside touches and back dismiss it.
				popupWindow = new PopupWindow(popupWindowView,
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
						true);
				popupWindow.setBackgroundDrawable(new BitmapDrawable());
				popupWindow.setAnimationStyle(R.style.oa_popupAnimation);
				Button button1 = (Button) popupWindowView
						.findViewById(R.id.button1);
				button1.setText(R.string.oa_create_note_file);
				button1.setOnClickListener(new ButtonOnClickListener());
				Button button2 = (Button) popupWindowView
						.findViewById(R.id.button2);
				button2.setText(R.string.oa_create_folder);
				button2.setOnClickListener(new ButtonOnClickListener());
				View button3 = popupWindowView
						.findViewById(R.id.button3);
				button3.setOnClickListener(new ButtonOnClickListener());
				View button4 = popupWindowView
						.findViewById(R.id.button4);
				// Only two create choices are offered; button3 just dismisses the popup.
				button4.setVisibility(View.GONE);
				popupWindow.showAtLocation((View) popupWindowView
						.findViewById(R.id.button1), Gravity.CENTER, 0, 0);
			}
        	
        });
        
        btn2 = addRightAction(new ActionBar.Action(){

			@Override
			public void performAction(View view) {
				// Enters rename mode; the tip dialog's single button only closes it, and later
				// item taps open reNameDialog.
				btnChange(1);
				new TwDialogBuilder(getActivity())
				.setTitle(R.string.oa_attention)
				.setMessage(R.string.oa_rename_tip)
				.setPositiveButton(R.string.oa_cancel, null)
				.setCancelable(false).create().show();
			}

			@Override
			public int getDrawable() {
				return 0;
			}

			@Override
			public String getTitle() {
				return getString(R.string.oa_rename);
			}

			@Override
			public String getTitleMsg() {
				return null;
			}
        	
        });
        
        btn3 = addRightAction(new ActionBar.Action(){

			@Override
			public void performAction(View view) {
				// Enters select mode, where item taps toggle each item's check flag and delBtn is
				// visible.
				btnChange(2);
				adapter.setCheck(true);
			}

			@Override
			public int getDrawable() {
				return 0;
			}

			@Override
			public String getTitle() {
				return getString(R.string.oa_edit);
			}

			@Override
			public String getTitleMsg() {
				return null;
			}
        	
        });
        
        finishBtn = addRightAction(new ActionBar.Action(){

			@Override
			public void performAction(View view) {
				// Only select mode turned on the adapter's check display, so only it needs turning
				// off.
				if (currentModel==2) {
					adapter.setCheck(false);
				}
            	btnChange(0);

			}

			@Override
			public int getDrawable() {
				return 0;
			}

			@Override
			public String getTitle() {
				return getString(R.string.oa_finish);
			}

			@Override
			public String getTitleMsg() {
				return null;
			}
        	
        });
        
        delBtn = addRightAction(new ActionBar.Action(){

			@Override
			public void performAction(View view) {
		        toDelete();
			}

			@Override
			public int getDrawable() {
				return 0;
			}

			@Override
			public String getTitle() {
				return getString(R.string.oa_delete);
			}

			@Override
			public String getTitleMsg() {
				return null;
			}
        	
        });
       
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The actions must exist before btnChange(0), which sets the visibility of the buttons
		// that setAction assigns.
		setAction();
		View view = inflater.inflate(R.layout.oa_note_layout, container, false);
        noDataView = view.findViewById(R.id.layout_no_data);
        btnChange(0);
		gridView = (DynamicGridView)view.findViewById(R.id.menu_gridView);
		adapter = new NoteGridAdapter(getActivity(), NoteFilePojo.findList(0), 3);
	    gridView.setAdapter(adapter);
	    gridView.setOnDragListener(new DynamicGridView.OnDragListener() {
            
            @Override
            public void onDragStarted(int position) {
            }

            @Override
            public void onDragPositionsChanged(int oldPosition, int newPosition) {
            	// Any position change ends edit mode and marks the order as changed for
            	// changeIndex.
            	gridView.stopEditMode();
            	change = true;
            }
            
        });
	    gridView.setOnDropListener(new DynamicGridView.OnDropListener() {
            
            @Override
            public void onActionDrop() {
                gridView.stopEditMode();
            }

        });
	    gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

	        @Override
	        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
	            // A long press starts dragging from the pressed cell.
	            gridView.startEditMode(position);
	            return true;
	        }
	    });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	// Dispatch by mode: rename mode renames, select mode toggles the check, otherwise
            	// flag 1 opens the note editor and any other flag enters the folder.
            	final NoteFilePojo item = (NoteFilePojo) adapter.getItem(position);
            	
            	if(currentModel==1){            		
            		reNameDialog(item);
            	}else if(currentModel==2){
            		item.setCheckFlag(!item.isCheckFlag());
            		adapter.notifyDataSetChanged();
                    checkNoData();
            	}else if (item.getFlag()==1) {
            		Intent i = new Intent(getActivity(), TrueActivity.class);
    				FileObject fileobj = new FileObject();
    				fileobj.setFileTitle(item.getFileNmae());
    				fileobj.setType(1);
    				fileobj.setMode(9);
    				i.putExtra("type", 0);
    				// The note's file path is passed to TrueActivity under the "itemid" key.
    				i.putExtra("itemid", item.getFilePath());
    				i.putExtra("fileobj", fileobj);
    				startActivity(i);
				}else{
					// The order must be saved before showData replaces the adapter, or the dragged
					// order is lost.
					changeIndex();
					showData(item.mId);
					currentPojo = item;
				}
            }
        });

        checkNoData();
        return view;
    }

        
    /**
     * Builds a dialog with an edit field holding value and the cursor at its end. The field is
     * stored in inputView, which the caller's positive listener l and checkNoData read, so only
     * the latest dialog's field is reachable.
     */
    private Dialog modifyNameDialog(Context context, String msg,
			String value, final DialogInterface.OnClickListener l) {
			TwDialogBuilder builder = new TwDialogBuilder(context)
				.setTitle(msg)
				.setNegativeButton(R.string.oa_cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE); 
							inputManager.hideSoftInputFromWindow(inputView.getWindowToken(), 0);
						}
					})
				.setPositiveButton(R.string.oa_ok,l);
			inputView = builder.setEditView("");
			inputView.setText(value);
			inputView.setSelection(inputView.getText().length());
			return builder.create();
			
	}
    
    private void reNameDialog(final NoteFilePojo pojo){
    	modifyNameDialog(getActivity(), getString(R.string.oa_rename), pojo.getFileNmae(), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// A blank name is rejected after trimming, but the 20-character limit counts the
				// untrimmed text. For example 19 letters plus two spaces makes 21 and is rejected,
				// though the saved name would have been 19.
				if (TextUtils.isEmpty(inputView.getText().toString().trim())) {
					Toast.makeText(getActivity(), getString(R.string.oa_filename_empty), Toast.LENGTH_SHORT).show();
                    return;
                }
				if (inputView.getText().toString().length()>20) {
					Toast.makeText(getActivity(), getString(R.string.oa_name_over_20), Toast.LENGTH_SHORT).show();
                    return;
                }
				// The trimmed name is saved; the same pojo object is in the adapter, so a notify
				// redraws it.
				NoteFilePojo.reName(pojo, inputView.getText().toString().trim());
				adapter.notifyDataSetChanged();
                checkNoData();
			}
		}).show();
    }
 
    public void showData(long pid){
    	// Replaces the adapter with the children of pid instead of updating the old one.
    	adapter = new NoteGridAdapter(getActivity(), NoteFilePojo.findList((int)pid), 3);
	    gridView.setAdapter(adapter);
	    checkNoData();
    }

	private class ButtonOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			// button1 creates a note (flag 1) and button2 a folder (flag 0); the popup closes
			// either way.
			if (id == R.id.button1) {
				showEditDialog(1);
				popupWindow.dismiss();
			} else if (id == R.id.button2) {
				showEditDialog(0);
				popupWindow.dismiss();
			} else if (id == R.id.button3) {
				popupWindow.dismiss();
			}
		}
	}
	
	/**
	 * Writes each item's adapter position as its index and saves it, so indexes run 0 to n-1. For
	 * example, after dragging the third of three items to the front, it gets 0 and the other two
	 * get 1 and 2.
	 */
	private void changeIndex(){
		if(change){
			int size = adapter.getCount();
			for (int i = 0; i < size; i++) {
				NoteFilePojo pojo = (NoteFilePojo)adapter.getItem(i);
				pojo.setmIndex(i);
				pojo.save();
			}
		}
	}
	
	private void showEditDialog(int flag) {
        showDialog(flag);
	}
	
	private void showDialog(final int flag) {
        // The same prompt is shown as the toast when the name is blank.
        String msg = getString(R.string.oa_input_foldername);
        if(flag==1){
        	msg = getString(R.string.oa_input_filename);
        }
        final String finalMsg = msg;
        modifyNameDialog(getActivity(),msg,
        		"", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (TextUtils.isEmpty(inputView.getText().toString().trim())) {
                            Toast.makeText(getActivity(), finalMsg, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (inputView.getText().toString().length() > 20) {
                            Toast.makeText(getActivity(), getString(R.string.oa_name_over_20),
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Unlike rename, the name is passed untrimmed.
                        createFile(inputView.getText().toString(),flag);
					}
				}).show();
	}
	
	private void createFile(String name,int flag){
		String path = "";
		if (flag==1) {
			// A note gets its own directory, named "test_" plus the current time, under
			// FileUtil.getTurePath(). When mkdirs returns false, including when the directory
			// already exists, no record is created.
			path = "test_"+DateUtil.currentTime();
			File saveDir = new File(FileUtil.getTurePath(), path);
            boolean dirCreated = saveDir.mkdirs();
            if (!dirCreated) {
                Utils.showToast(getString(R.string.oa_create_file_fail), getActivity());
                return;
            }
		}
		// The parent id goes from long to int through a string; at the root it is 0. The new
		// record is appended to the adapter without reloading the list.
		NoteFilePojo pojo = NoteFilePojo.createFile(name, flag,Integer.parseInt(""+currentPojo.mId), path);
		adapter.add(pojo);
		adapter.notifyDataSetChanged();
        checkNoData();
	}
	
	private void toDelete(){
		// NoteFilePojo.deleteCheck is handed the adapter's whole item list.
		NoteFilePojo.deleteCheck(adapter.getItems());
		adapter.notifyDataSetChanged();
        checkNoData();
	}
	
    private void checkNoData() {
        // If any name dialog has been opened, hides the keyboard from its input field before the
        // check.
        if (inputView != null) {
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(inputView.getWindowToken(), 0); //强制隐藏键盘 
        }

        // The empty-folder placeholder is visible only when the adapter holds zero items.
        noDataView.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
    }
	
}
