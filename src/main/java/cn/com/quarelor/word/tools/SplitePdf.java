/*
 * Chains several PDF (MuPDFCore) and OFD (OFDCore) documents into one global page sequence. Each
 * PdfModel records the global page where its document begins, and the append methods compute it as
 * the previous model's start plus that model's page count, using mStart for the first entry.
 * findCore maps a global page back to its model, and countPage sums all pages. A spin lock guards
 * the list in every method except findByIndex. One appendPdf overload also parses seal stamps from
 * JSON into a map keyed by global page, which showStamp later pushes into a ShapesHistory.
 */
package cn.com.quarelor.word.tools;

import cn.com.quarelor.word.shapes.ShapesHistory;
import cn.com.quarelor.word.shapes.StampShape;

import com.artifex.mupdfdemo.MuPDFCore;
import com.nt.app.ofd.core.OFDCore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplitePdf {
	/**
	 * fileType is 1 for models added by the MuPDF appendPdf overloads and 0 for appendOfd. Models
	 * from appendCopyPdf keep the default 0. Every model in the list needs either core or odfCore
	 * set, because page counting reads one of them.
	 */
	public static class PdfModel {
		public int startPage;
		public MuPDFCore core;
		public OFDCore odfCore;
		public String pdfPath;
		public String typeName;
		public String type;
		public boolean isNotEnd;
		public int fileType;
	}

	private List<PdfModel> pdfList = new ArrayList<PdfModel>();
	private SpinLock spinLock = new SpinLock();
	/**
	 * Keys are global page numbers written as decimal strings, for example "12".
	 */
	private Map<String,List<StampShape>> stampMap = new HashMap<String, List<StampShape>>();

	public void showStamp(ShapesHistory shapesHistory,int page){
		// Looks the page up by its string form, so page 12 reads key "12". A page with no stamps
		// adds nothing.
		List<StampShape> list = stampMap.get(String.valueOf((page)));
		if(list != null && list.size() > 0){
			for(StampShape stampShape : list){
				shapesHistory.addShape(stampShape);
			}
		}
	}

	/**
	 * Used only as the start page of the first appended document; later entries chain from their
	 * predecessor.
	 */
	private int mStart;

	public int getStartPage() {
		return mStart;
	}

	public void setmStart(int mStart) {
		this.mStart = mStart;
	}

	/**
	 * Adds the model exactly as given, computing no startPage, so the caller must set it
	 * consistently with the existing entries.
	 */
	public void addCore(PdfModel model) {
		try {
			spinLock.lock();
			pdfList.add(model);
		} finally {
			spinLock.unlock();
		}
	}

	public void appendPdf(MuPDFCore core, String typeName, String type, boolean isNotEnd) {
		try {
			spinLock.lock();
			// Example: with mStart 0, a 5-page document starts at 0, the next at 5, and after a
			// further 3-page document the next starts at 8.
			int startPage = mStart;
			if (pdfList.size() > 0) {
				int pageCount = 0;
				PdfModel model = pdfList.get(pdfList.size() - 1);
				// When the last model has an OFD core its page count is used; otherwise core must
				// be non-null.
				if(model.odfCore != null){
					pageCount = model.odfCore.countPages();
				}else {
					pageCount = model.core.countPages();
				}
				startPage =pageCount + pdfList.get(pdfList.size() - 1).startPage;
 			}
			PdfModel model = new PdfModel();
			model.startPage = startPage;
			model.core = core;
			model.typeName = typeName;
			model.isNotEnd = isNotEnd;
			model.type = type;
			model.fileType = 1;
			pdfList.add(model);
		} finally {
			spinLock.unlock();
		}
	}



	public void appendOfd(OFDCore odfCore,String typeName,String type) {
		try {
			spinLock.lock();
			int startPage = mStart;
			if (pdfList.size() > 0) {
				int pageCount = 0;
				PdfModel model = pdfList.get(pdfList.size() - 1);
				if(model.odfCore != null){
					pageCount = model.odfCore.countPages();
				
				}else {
					pageCount = model.core.countPages();
				}
				startPage =pageCount + pdfList.get(pdfList.size() - 1).startPage;
			}
			PdfModel model = new PdfModel();
			model.startPage = startPage;
			model.odfCore = odfCore;
			model.typeName = typeName;
			model.type = type;
			model.fileType = 0;
			pdfList.add(model);
		} finally {
			spinLock.unlock();
		}
	}

	
	/**
	 * Inserts at list position pageIndex with that same value as its start page, then moves every
	 * later model back by one page. For example, starts 0, 1 and 2 become 0, 1 (new), 2 and 3.
	 * pageIndex must lie between 0 and the list size, or add() throws.
	 */
	public void appendCopyPdf(MuPDFCore core, int pageIndex) {
		try {
			spinLock.lock();
			PdfModel pdfModel = new PdfModel();
			pdfModel.startPage = pageIndex;
			pdfModel.core = core;
			pdfList.add(pageIndex,pdfModel);
			for(int i = pageIndex + 1;i < pdfList.size();i++){
				pdfList.get(i).startPage++;
			}
		} finally {
			spinLock.unlock();
		}
	}



	public void appendPdf(MuPDFCore core, String typeName, String type) {
		try {
			spinLock.lock();
			int startPage = mStart;
			if (pdfList.size() > 0) {
				int pageCount = 0;
				PdfModel model = pdfList.get(pdfList.size() - 1);
				if(model.odfCore != null){
					pageCount = model.odfCore.countPages();
				}else {
					pageCount = model.core.countPages();
				}
				startPage = pageCount + pdfList.get(pdfList.size() - 1).startPage;
			}
			PdfModel model = new PdfModel();
			model.startPage = startPage;
			model.core = core;
			model.typeName = typeName;
			model.type = type;
			model.fileType = 1;
			pdfList.add(model);
		} finally {
			spinLock.unlock();
		}
	}



	/**
	 * Alongside the usual append, reads msg.seal entries of {page, datas:[{version, x, y}]} and
	 * resolves each version against the top-level "seals" array for its "w,h" size and seal data.
	 */
	public void appendPdf(MuPDFCore core, JSONObject mJsonData,  String typeName, String type) {
		try {
			spinLock.lock();
			int startPage = mStart;
			if (pdfList.size() > 0) {
				int pageCount = 0;
				PdfModel lastModel = pdfList.get(pdfList.size() - 1);
				if(lastModel.odfCore != null){
					pageCount = lastModel.odfCore.countPages();
				}else {
					pageCount = lastModel.core.countPages();
				}
				startPage = pageCount + pdfList.get(pdfList.size() - 1).startPage;
			}

			PdfModel model = new PdfModel();
			model.startPage = startPage;
			model.core = core;
			model.typeName = typeName;
			model.type = type;
			model.fileType = 1;
			pdfList.add(model);

			// Stamp parsing has its own try block, so a malformed or missing field stops only the
			// stamp loading. The model is already added, and pages stored before the failure stay
			// in stampMap.
			try {
				JSONObject jSon = mJsonData.getJSONObject("msg");
				JSONArray sealArray = jSon.getJSONArray("seal");
				JSONArray sealData = mJsonData.getJSONArray("seals");
				Map<Integer,JSONObject> sealMap = getSealMap(sealData);
				for (int i = 0; i < sealArray.length(); i++) {
					JSONObject sealObject = sealArray.getJSONObject(i);
					int page = sealObject.getInt("page");
					JSONArray dataArr = sealObject.getJSONArray("datas");
					List<StampShape> stampShapes = new ArrayList<StampShape>();
					for (int j = 0; j < dataArr.length(); j ++){
						JSONObject dataObj = dataArr.getJSONObject(j);
						int version = dataObj.getInt("version");
						// A version absent from "seals" gives null here, and the next line then
						// throws into the inner catch.
						JSONObject sealJsonObject = sealMap.get(version);
						String size = sealJsonObject.getString("size");
						String seal = sealJsonObject.getString("seal");
						int x = dataObj.getInt("x");
						int y = dataObj.getInt("y");
						StampShape stampShape = new StampShape();
						// The size string is split on a comma: "120,80" gives width 120 and height
						// 80.
						stampShape.setData(Integer.parseInt(size.split(",")[0]),Integer.parseInt(size.split(",")[1]),x,y,seal);
						stampShapes.add(stampShape);
					}
					// Converts the document-local page into a global key: page 2 in a document
					// starting at 10 is stored under "12". A repeated page replaces the earlier
					// list.
					stampMap.put(String.valueOf(page+startPage),stampShapes);
				}
			} catch (Exception e){
				e.printStackTrace();
			}
		} finally {
			spinLock.unlock();
		}
	}


	/**
	 * Indexes the seal definitions by their "version". When a version repeats, the last entry
	 * wins.
	 */
	private Map<Integer,JSONObject> getSealMap(JSONArray sealData) throws JSONException {
		Map<Integer,JSONObject> sealMap = new HashMap<Integer, JSONObject>();
		for (int i = 0; i < sealData.length(); i++) {
			JSONObject object = sealData.getJSONObject(i);
			sealMap.put(object.getInt("version"),object);
		}
		return sealMap;
	}

	/**
	 * Destroys each core and empties the list, while stampMap and mStart are left as they are. If
	 * a model has both cores set, only the MuPDF one is destroyed.
	 */
	public void clear() {
		try {
			spinLock.lock();
			for (int i = 0; i < pdfList.size(); i++) {
				PdfModel model = pdfList.get(i);
				if (model.core != null) {
					model.core.onDestroy();
					model.core = null;
				}else if(model.odfCore != null){
					model.odfCore.onDestory();
					model.odfCore = null;
				}
			}
			pdfList.clear();
		} finally {
			spinLock.unlock();
		}
		spinLock.clear();
	}

	/**
	 * Scans in list order and returns the first model whose half-open range [startPage, startPage
	 * + pages) holds position. For example, with starts 0 (5 pages) and 5 (3 pages), position 6
	 * returns the second model. It returns null for pages outside every range.
	 */
	public PdfModel findCore(int position) {
		PdfModel model = null;
		try {
			spinLock.lock();
			for (int i = 0; i < pdfList.size(); i++) {
				PdfModel tprdfModel = pdfList.get(i);
				if (tprdfModel.odfCore == null) {
					if (tprdfModel.startPage <= position
							&& position < tprdfModel.startPage
									+ tprdfModel.core.countPages()) {
						model = tprdfModel;
						break;
					}
				} else {
					if (tprdfModel.startPage <= position
							&& position < tprdfModel.startPage
									+ tprdfModel.odfCore.countPages()) {
						model = tprdfModel;
						break;
					}
				}
			}
		} finally {
			spinLock.unlock();
		}
		return model;
	}

	/**
	 * Sums the page counts of all models; the mStart offset is not included.
	 */
	public int countPage() {
		int pageCount = 0;
		try {
			spinLock.lock();
			for (int i = 0; i < pdfList.size(); i++) {
				PdfModel model = pdfList.get(i);
				
				if(model.odfCore != null){
					pageCount += model.odfCore.countPages();
					
				}else {
					pageCount += model.core.countPages();
				}
			}
		} finally {
			spinLock.unlock();
		}
		return pageCount;
	}

	public PdfModel findByIndex(int pdfIndex) {
		PdfModel  pdfMode = null;
		// Returns null for indexes at or beyond the list size, while a negative index makes get()
		// throw.
		if(pdfIndex < pdfList.size()){
			pdfMode = pdfList.get(pdfIndex);
		}
		return pdfMode;
	}

	public void bindData(JSONArray data) {

	}
	


}
