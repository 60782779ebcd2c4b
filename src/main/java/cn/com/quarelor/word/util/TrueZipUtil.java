/*
 * Packs and unpacks "true" documents: zip archives holding a "contents" JSON index, a "pages"
 * folder with one JSON shape list per page, and a "resources" folder of copied media files.
 * unZipTrueFile extracts an archive once into base/true/<key>. readContentFile loads the index
 * into the FileObject shared through ToolBox, and readPageFile turns one page file into a
 * ShapesHistory scaled to the current point. zipTrueFile and saveTrueFile go the other way: they
 * write each cached ShapesHistory and then the index, the first into a temporary folder that is
 * zipped and deleted, the second into a named folder that is kept. The methods read and change the
 * same FileObject pages list, so the page filenames assigned while saving are the ones the index
 * lists and later reads use.
 */
package cn.com.quarelor.word.util;

import android.graphics.PointF;
import android.text.TextUtils;

import cn.com.quarelor.word.R;
import cn.com.quarelor.word.activity.MyApplication;
import cn.com.quarelor.word.model.FileObject;
import cn.com.quarelor.word.shapes.MoveAttach;
import cn.com.quarelor.word.shapes.MoveImage;
import cn.com.quarelor.word.shapes.MoveText;
import cn.com.quarelor.word.shapes.Shape;
import cn.com.quarelor.word.shapes.ShapesHistory;
import cn.com.quarelor.word.shapes.SuperLine;
import cn.com.quarelor.word.tools.ToolBox;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.CheckedOutputStream;
import java.util.zip.ZipOutputStream;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;
import org.codehaus.jackson.JsonEncoding;
import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonGenerator;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static helpers only, with no fields; all document state is read from and written to the ToolBox
 * singleton's FileObject and shape caches.
 */
public class TrueZipUtil {

    /**
     * 创建文件目录
     *
     * @param outDir     创建文件所在的目录
     * @param folderName 目录名称
     */
    private static void createDirectory(String outDir, String folderName) {
        File file = new File(outDir);
        // A null or whitespace-only folderName creates outDir itself; a folderName with slashes
        // works too, because mkdirs builds every missing level.
        if (null != folderName && !folderName.trim().equals("")) {
            file = new File(outDir + "/" + folderName);
        }
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * 取得条目在解压目录中的位置,不在解压目录内时返回null
     *
     * @param outPath   解压目录
     * @param entryName 条目名称
     */
    private static File resolveEntry(String outPath, String entryName) throws IOException {
        // Canonical paths resolve "." and ".." (and links), so comparing them shows where an entry
        // really lands; e.g. entry "../x" under /a/out becomes /a/x, which lacks the /a/out/
        // prefix and returns null.
        String basePath = new File(outPath).getCanonicalPath();
        File file = new File(outPath + "/" + entryName);
        String filePath = file.getCanonicalPath();
        // The separator is appended before the prefix test so that a sibling such as /a/output
        // does not pass for /a/out; a base that already ends in a separator, such as the
        // filesystem root, is used as is.
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        // The base itself counts as inside, so an entry that resolves to outPath (e.g. "." or "")
        // returns that directory.
        if (!filePath.equals(basePath) && !filePath.startsWith(prefix)) {
            return null;
        }
        // The returned File keeps the path built from outPath and the raw entry name, not the
        // canonical form.
        return file;
    }

    /**
     * 解压zip文件
     *
     * @param sourceZip 源zip文件
     * @param outPath   解压目录
     */
    public static void unZip(File sourceZip, String outPath) throws IOException {
        ZipFile zipFile = null;
        try {
            // 使用GBK编码读取条目名称
            zipFile = new ZipFile(sourceZip, "GBK");
            // The target root is created before any entry is read, so even an archive with no
            // entries leaves an empty directory.
            createDirectory(outPath, null);
            Enumeration<ZipEntry> entries = zipFile.getEntries();
            // One 4 KB buffer serves every entry, since each copy ends before the next entry
            // starts.
            byte buffer[] = new byte[4096];
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String entryName = entry.getName();
                // Entries whose resolved location falls outside outPath are skipped without error,
                // and extraction goes on with the rest.
                File file = resolveEntry(outPath, entryName);
                if (null == file) {
                    continue;
                }
                if (entry.isDirectory()) {// 目录
                    // Directory entries are made from the raw entry name; file entries create
                    // their parent from the resolved File instead, so files still get their
                    // folders in archives that have no directory entries.
                    createDirectory(outPath, entryName);
                } else {// 文件
                    createDirectory(file.getParent() + "/", null);
                    InputStream inputStream = null;
                    FileOutputStream fileOutputStream = null;
                    try {
                        inputStream = zipFile.getInputStream(entry);
                        // FileOutputStream truncates an existing file, so extracting again into
                        // the same directory overwrites the earlier content.
                        fileOutputStream = new FileOutputStream(file);
                        int len = 0;
                        while ((len = inputStream.read(buffer)) != -1) {
                            fileOutputStream.write(buffer, 0, len);
                        }
                    } finally {
                        //关流
                        if (null != inputStream) {
                            inputStream.close();
                        }
                        if (null != fileOutputStream) {
                            fileOutputStream.close();
                        }
                    }
                }
            }
        } catch (IOException e) {
            // Any IOException here, including one from the inner copy, is rethrown with a
            // localized message, and the original is kept as the cause.
            throw new IOException(MyApplication.getContext().getString(R.string.word_unzip_exception), e);
        } finally {
            //关流
            if (null != zipFile) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    // An exception thrown while closing replaces any exception that is already
                    // leaving the try block.
                    throw new IOException(MyApplication.getContext().getString(R.string.word_close_zip_exception), e);
                }
            }
        }
    }

    /**
     * 解压True文件
     */
    public static File unZipTrueFile(File tureFile, String key) throws IOException {
        // Extraction is cached by key: the archive is unpacked only when base/true/<key> does not
        // yet exist, and a later call with the same key returns that directory without reading
        // tureFile.
        File rootDir = new File(FileUtil.getBasePath(), "true");
        // mkdir creates only the last level, so this relies on the base path already existing.
        if (!rootDir.exists())
            rootDir.mkdir();

        File tempDir = new File(rootDir, key);
        if (!tempDir.exists()) {
            tempDir.mkdir();
            unZip(tureFile, tempDir.getAbsolutePath());
        }
        return tempDir;
    }

    /**
     * 读取True内容
     */
    public static void readContentFile(File tempDir) throws Exception {
        // Without a contents index the document starts with one blank page in the shared
        // FileObject; mode and temp file are left as they were.
        File file = new File(tempDir, "contents");
        if (!file.exists()) {
            FileObject fileObject = ToolBox.getInstance().getFileObject();
            FileObject.ContentPage contentPage = new FileObject.ContentPage();
            List<FileObject.ContentPage> pages = new ArrayList();
            pages.add(contentPage);
            fileObject.setPages(pages);
        } else {
            // Lines are joined without separators; a valid JSON text needs no line breaks between
            // its tokens, so parsing is unaffected.
            BufferedReader br = new BufferedReader(new FileReader(file));
            StringBuffer buffer = new StringBuffer();
            while (br.ready()) {
                buffer.append(br.readLine());
            }
            br.close();
            JSONObject jsonObject = new JSONObject(buffer.toString());

            FileObject fileObject = ToolBox.getInstance().getFileObject();
            // org.json getters throw when a key is missing, so a missing docinfo, basicfile,
            // basicpath or pages field ends the method with a JSONException.
            JSONObject docinfo = jsonObject.getJSONObject("docinfo");
            String basicfile = docinfo.getString("basicfile");
            // basicfile "pdf" sets mode 10 and "true" sets mode 9; any other value keeps the
            // current mode.
            if ("pdf".equals(basicfile)) {
                fileObject.setMode(10);
            } else if ("true".equals(basicfile)) {
                fileObject.setMode(9);
            }
            String basicpath = docinfo.getString("basicpath");
            // A basicpath that resolves outside the resources folder is replaced by ""; new
            // File(dir, "") yields dir itself, so the temp file then names the resources folder,
            // which is also the result for the empty basicpath written for non-pdf documents.
            if (null == resolveEntry(tempDir + File.separator + "resources", basicpath)) {
                basicpath = "";
            }
            fileObject.setTempFile(new File(tempDir + File.separator + "resources", basicpath).getAbsolutePath());

            JSONArray pages = jsonObject.getJSONArray("pages");
            List<FileObject.ContentPage> contentPages = new ArrayList();
            // Only each page's "path" is kept, as its filename, and the index order becomes the
            // page order that readPageFile indexes by currPage.
            for (int i = 0; i < pages.length(); i++) {
                FileObject.ContentPage contentPage = new FileObject.ContentPage();
                JSONObject obj = pages.getJSONObject(i);
                contentPage.setFilename(obj.getString("path"));
                contentPages.add(contentPage);
            }
            fileObject.setPages(contentPages);
        }
    }

    /**
     * 读取True中页面文件
     */
    public static ShapesHistory readPageFile(int currPage, String picPath) {
        List<FileObject.ContentPage> pages = ToolBox.getInstance().getFileObject().getPages();
        // A null list is replaced and stored back so that the padding below lands in the shared
        // FileObject.
        if (null == pages) {
            pages = new ArrayList();
            ToolBox.getInstance().getFileObject().setPages(pages);
        }

        // Pages are appended until currPage is a valid index, each built from
        // TrueManager.Md5String of the current millisecond time; e.g. with 2 pages and currPage 4,
        // three pages are added.
        while (currPage >= pages.size()) {
            pages.add(new FileObject.ContentPage(TrueManager.Md5String(String.valueOf(System.currentTimeMillis()))));
        }

        String filename = pages.get(currPage).getFilename();
        // A page with no filename has no page file yet and opens as an empty history.
        if (TextUtils.isEmpty(filename)) {
            return new ShapesHistory();
        } else {
            File rootDir = new File(FileUtil.getBasePath(), "true");
            // The page is read from base/true/<folderId>/pages, so it is found only when the
            // document was extracted into a folder named by the FileObject's folder id.
            File file = new File(rootDir + File.separator + ToolBox.getInstance().getFileObject().getFolderId() + File.separator + "pages", filename);
            if (file.exists()) {
                try {
                    BufferedReader br = new BufferedReader(new FileReader(file));
                    StringBuffer buffer = new StringBuffer();
                    while (br.ready()) {
                        buffer.append(br.readLine());
                    }
                    br.close();
                    JSONObject jsonObject = new JSONObject(buffer.toString());
                    JSONArray jsonArray = jsonObject.getJSONArray("datas");

                    ShapesHistory shapesHistory = new ShapesHistory();
                    PointF pf = MyApplication.getPointF();
                    // Scale factors divide the current point by 1024 and 1448; e.g. a point of
                    // (2048, 2896) gives 2.0 for both. Only text shapes receive scale_y; lines,
                    // images and attachments get scale_x alone.
                    float scale_x = pf.x / 1024f;
                    float scale_y = pf.y / 1448f;
                    for (int k = 0, len = jsonArray.length(); k < len; k++) {
                        jsonArray.getJSONObject(k);
                        JSONObject json = jsonArray.getJSONObject(k);
                        String type = json.getString("type");
                        Shape shape = null;
                        if ("line".equals(type)) {
                            shape = new SuperLine(json, scale_x, false);
                        } else if ("image".equals(type)) {
                            shape = new MoveImage(json, scale_x, picPath);
                        } else if ("text".equals(type)) {
                            shape = new MoveText(json, scale_x, scale_y, 0);
                            // Except in modes 2 and 6, a text shape's time is copied into its
                            // comment.
                            if (ToolBox.getInstance().getFileObject().getMode() != 2 && ToolBox.getInstance().getFileObject().getMode() != 6) {
                                ((MoveText) shape).setComment(((MoveText) shape).getTime());
                            }
                        } else if ("sound".equals(type) || "video".equals(type)) {
                            shape = new MoveAttach(json, scale_x);
                        }
                        // An unrecognized type leaves shape null, and that null is still passed to
                        // addShape.
                        shapesHistory.addShape(shape);
                    }
                    return shapesHistory;
                } catch (Exception ex) {
                    return new ShapesHistory();
                }
            } else {
                return new ShapesHistory();
            }
        }
    }


    /**
     * 生成zip文件
     *
     * @return 生成的True文件路径
     */
    public static String zipTrueFile(String key) throws Exception {
        // Shapes come from the cache for key, while the page list, folder id, mode and title come
        // from the shared FileObject.
        ShapeCache shapes = ToolBox.getInstance().getShapeCache(key);
        List<FileObject.ContentPage> pages = ToolBox.getInstance().getFileObject().getPages();

        File rootDir = new File(FileUtil.getBasePath(), "true");
        if (!rootDir.exists())
            rootDir.mkdir();

        // Work is done in a new folder named by the current millisecond time, which is deleted
        // once the archive is written.
        File tempDir = new File(rootDir, String.valueOf(System.currentTimeMillis()));
        tempDir.mkdir();

        // Everything already extracted for the document's folder id is copied in first, so pages
        // and resources not present in the cache carry over into the new archive and are replaced
        // only where they are rewritten below.
        File fileDir = new File(rootDir + File.separator + ToolBox.getInstance().getFileObject().getFolderId());
        if (fileDir.exists()) {
            File[] files = fileDir.listFiles();
            for (int i = 0; i < files.length; i++) {
                if (files[i].isFile()) {
                    FileUtil.copyFile(files[i], new File(tempDir, files[i].getName()));
                }
                if (files[i].isDirectory()) {
                    FileUtil.copyDirectiory(fileDir.getAbsolutePath() + File.separator + files[i].getName(), tempDir.getAbsolutePath() + File.separator + files[i].getName());
                }
            }
        }

        File pageDir = new File(tempDir, "pages");
        if (!pageDir.exists())
            pageDir.mkdir();

        File resourcesDir = new File(tempDir, "resources");
        if (!resourcesDir.exists())
            resourcesDir.mkdir();

        // 构建页面数据
        if (!shapes.findAll().isEmpty()) {
            for (Map.Entry<String, ShapesHistory> entry : shapes.findAll().entrySet()) {
                int mapKey = Integer.parseInt(entry.getKey());
                if (mapKey < pages.size()) {
                    String filename = pages.get(mapKey).getFilename();
                    // A missing name, or one that escapes the pages folder, becomes "<index>.true"
                    // and is stored back on the page so that the index written later matches; e.g.
                    // page 3 named "../x" becomes "3.true".
                    if (TextUtils.isEmpty(filename) || null == resolveEntry(pageDir.getPath(), filename)) {
                        filename = mapKey + ".true";
                        pages.get(mapKey).setFilename(filename);
                    }
                    File file = new File(pageDir, filename);
                    if (file.exists())
                        file.delete();

                    file.createNewFile();
                    JsonFactory factory = new JsonFactory();
                    JsonGenerator generator = factory.createJsonGenerator(file, JsonEncoding.UTF8);
                    generator.writeStartObject();
                    // The background fields are written as empty strings on every page.
                    generator.writeStringField("bgcg", "");
                    generator.writeStringField("bgcalpha", "");
                    generator.writeStringField("bgpath", "");
                    generator.writeStringField("bgalpha", "");
                    generator.writeStringField("bgcr", "");
                    generator.writeStringField("bgcb", "");
                    generator.writeStringField("bgtype", "");
                    generator.writeArrayFieldStart("datas");

                    ShapesHistory shapesHistory = entry.getValue();
                    List<Shape> shapesList = shapesHistory.getShapes();
                    for (Shape shape : shapesList) {
                        // An image is written only if its local file exists: it is copied into
                        // resources under Md5String(localPath), serialized with that name, and
                        // then given back its device path so the in-memory shape stays usable.
                        if (shape instanceof MoveImage) {
                            MoveImage moveImage = (MoveImage) shape;
                            String localPath = moveImage.getLocalPath();
                            if (!TextUtils.isEmpty(localPath)) {
                                File file1 = new File(localPath);
                                if (file1.exists()) {
                                    File file2 = new File(resourcesDir, TrueManager.Md5String(localPath));
                                    file2.createNewFile();
                                    FileUtil.copyFile(file1, file2);

                                    moveImage.setLocalPath(TrueManager.Md5String(localPath));
                                    shape.obj2Json(generator);
                                    moveImage.setLocalPath(localPath);
                                }
                            }
                        } else {
                            shape.obj2Json(generator);
                        }
                    }

                    // Attachments come from a separate list and are copied under their own file
                    // name, with their path written unchanged; one with no path is written as is,
                    // and one whose file is missing is left out.
                    List<MoveAttach> attachList = shapesHistory.getAttachShapes();
                    for (MoveAttach shape : attachList) {
                        String localPath = shape.getLocalPath();
                        if (!TextUtils.isEmpty(localPath)) {
                            File file1 = new File(localPath);
                            if (file1.exists()) {
                                File file2 = new File(resourcesDir, file1.getName());
                                file2.createNewFile();
                                FileUtil.copyFile(file1, file2);
                                shape.obj2Json(generator);
                            }
                        } else {
                            shape.obj2Json(generator);
                        }
                    }

                    generator.writeEndArray();
                    generator.writeEndObject();
                    // Closing the generator finishes the JSON and closes this page's file before
                    // the next cache entry.
                    generator.close();
                }
            }
        }

        File file = new File(tempDir, "contents");
        if (file.exists())
            file.delete();

        file.createNewFile();
        JsonFactory factory = new JsonFactory();
        JsonGenerator generator = factory.createJsonGenerator(file, JsonEncoding.UTF8);
        generator.writeStartObject();
        generator.writeObjectFieldStart("docinfo");
        String basicFile = "true";
        // Only mode 10 copies the base file named by getTempFile into resources and records its
        // name as basicpath; readContentFile later resolves that name inside resources and
        // restores mode 10 from basicfile "pdf". Other modes save basicfile "true" with an empty
        // basicpath.
        if (ToolBox.getInstance().getFileObject().getMode() == 10) {
            basicFile = "pdf";
            generator.writeStringField("basicpath", new File(ToolBox.getInstance().getFileObject().getTempFile()).getName());
            FileUtil.copyFile(new File(ToolBox.getInstance().getFileObject().getTempFile()), new File(resourcesDir, new File(ToolBox.getInstance().getFileObject().getTempFile()).getName()));
        } else {
            generator.writeStringField("basicpath", "");
        }
        generator.writeStringField("docid", "");
        generator.writeStringField("basicfile", basicFile);
        generator.writeStringField("title", ToolBox.getInstance().getFileObject().getFileTitle());
        generator.writeStringField("subtitle", "");
        generator.writeStringField("description", "");
        generator.writeStringField("keywords", "");
        generator.writeStringField("author", "");
        generator.writeNumberField("contentsdisplay", 1);
        generator.writeNumberField("version", 3);
        generator.writeStringField("lastmodifydate", DisplayUtil.getCurrentDate());
        generator.writeStringField("cover", "");
        generator.writeObjectFieldStart("contents");
        generator.writeStringField("title", "");
        generator.writeNumberField("num", 0);
        generator.writeNumberField("level", 1);
        generator.writeNumberField("link", 0);
        generator.writeEndObject();
        generator.writeEndObject();
        generator.writeArrayFieldStart("pages");
        // Every page in the FileObject is listed in order, with its filename as both id and path,
        // including pages that had no entry in the cache.
        for (FileObject.ContentPage page : pages) {
            generator.writeStartObject();
            generator.writeStringField("id", page.getFilename());
            generator.writeStringField("path", page.getFilename());
            generator.writeStringField("digest", "");
            generator.writeStringField("name", "");
            generator.writeStringField("page", "0");
            generator.writeEndObject();
        }
        generator.writeEndArray();
        generator.writeEndObject();
        generator.close();

        // The archive is named from Md5String of a new timestamp and created in base/true beside
        // the working folder, not inside it, so the zip does not include itself.
        File rfile = new File(rootDir, TrueManager.Md5String(String.valueOf(System.currentTimeMillis())) + ".true");
        CheckedOutputStream cos = new CheckedOutputStream(new FileOutputStream(rfile), new CRC32());
        ZipOutputStream outputStream = new ZipOutputStream(cos);
        byte[] buffer = new byte[4096];
        File[] files = tempDir.listFiles();
        // Each top-level item starts with an empty parent, so entry names are relative, such as
        // "contents", "pages/3.true" or "resources/<name>".
        for (File file3 : files) {
            zip(file3, outputStream, "", buffer);
        }

        outputStream.closeEntry();
        outputStream.flush();
        outputStream.close();
        // Deleting the working folder after the stream is closed leaves only the archive, whose
        // absolute path is returned.
        FileUtil.deleteDir(tempDir);
        return rfile.getAbsolutePath();
    }

    /**
     * 压缩文件
     *
     * @param file   源文件
     * @param out    输出
     * @param parent 源文件的上级目录
     * @param buffer 字节数组
     */
    public static void zip(File file, ZipOutputStream out, String parent, byte[] buffer) throws IOException {
        //若是目录的话,递归调用该方法压缩目录下的所有文件
        if (file.isDirectory()) {
            // Directories add no entry of their own, only their files under "<parent><dir>/", so
            // empty directories do not appear in the archive.
            File[] files = file.listFiles();
            for (int i = 0, len = files.length; i < len; i++)
                zip(files[i], out, parent + file.getName() + "/", buffer);
        } else if (file.isFile()) {
            // Names are joined with "/" whatever the platform separator is; e.g. a file abc inside
            // resources becomes "resources/abc".
            ZipEntry entry = new ZipEntry(parent + file.getName());
            entry.setSize(file.length());
            out.putNextEntry(entry);
            //读取文件
            int read = 0;
            FileInputStream in = null;
            try {
                in = new FileInputStream(file);
                while ((read = in.read(buffer)) != -1)
                    out.write(buffer, 0, read);
            } catch (IOException e) {
                // Read and write failures are rethrown with a localized message, and the original
                // exception is kept as the cause.
                throw new IOException(MyApplication.getContext().getString(R.string.word_write_zip_exception), e);
            } finally {
                if (null != in){
                    try{
                        in.close();
                    } catch (IOException e){
                        throw new IOException(MyApplication.getContext().getString(R.string.word_close_stream_exception));
                    }
                }
            }
        }
    }

    /**
     * 保存True文件到目录
     *
     * @param key      缓存的key
     * @param fileName 目录名称
     * @return 保存的目录路径
     */
    public static String saveTrueFile(String key, String fileName) throws Exception {
        // Writes the same layout as zipTrueFile, but directly into
        // FileUtil.getTurePath()/<fileName>, with no copy of the extracted folder and no zipping,
        // so files already there that are not rewritten remain.
        ShapeCache shapes = ToolBox.getInstance().getShapeCache(key);
        List<FileObject.ContentPage> pages = ToolBox.getInstance().getFileObject().getPages();

        File fileDir = new File(FileUtil.getTurePath(), fileName);
        File pageDir = new File(fileDir, "pages");
        // mkdirs also creates fileDir, which is why the resources folder below needs only mkdir.
        if (!pageDir.exists())
            pageDir.mkdirs();

        File resourcesDir = new File(fileDir, "resources");
        if (!resourcesDir.exists())
            resourcesDir.mkdir();

        // 构建页面数据
        if (!shapes.findAll().isEmpty()) {
            for (Map.Entry<String, ShapesHistory> entry : shapes.findAll().entrySet()) {
                int mapKey = Integer.parseInt(entry.getKey());
                if (mapKey < pages.size()) {
                    ShapesHistory shapesHistory = entry.getValue();
                    String filename = pages.get(mapKey).getFilename();
                    // Besides an empty or escaping name, the literal string "null" is also treated
                    // as missing, and the chosen name is stored back on the page even when it has
                    // not changed.
                    if (TextUtils.isEmpty(filename) || "null".equals(filename) || null == resolveEntry(pageDir.getPath(), filename)) {
                        filename = mapKey + ".true";
                    }
                    pages.get(mapKey).setFilename(filename);
                    File file = new File(pageDir, filename);
                    if (file.exists())
                        file.delete();

                    file.createNewFile();
                    JsonFactory factory = new JsonFactory();
                    JsonGenerator generator = factory.createJsonGenerator(file, JsonEncoding.UTF8);
                    generator.writeStartObject();
                    generator.writeStringField("bgcg", "");
                    generator.writeStringField("bgcalpha", "");
                    generator.writeStringField("bgpath", "");
                    generator.writeStringField("bgalpha", "");
                    generator.writeStringField("bgcr", "");
                    generator.writeStringField("bgcb", "");
                    generator.writeStringField("bgtype", "");
                    generator.writeArrayFieldStart("datas");

                    List<Shape> shapesList = shapesHistory.getShapes();
                    for (Shape shape : shapesList) {
                        if (shape instanceof MoveImage) {
                            MoveImage moveImage = (MoveImage) shape;
                            String localPath = moveImage.getLocalPath();
                            if (!TextUtils.isEmpty(localPath)) {
                                File file1 = new File(localPath);
                                if (file1.exists()) {
                                    // As when zipping, the image is copied under
                                    // Md5String(localPath), written with that name, and then
                                    // restored to its device path; an image whose file is missing
                                    // is left out.
                                    File file2 = new File(resourcesDir, TrueManager.Md5String(localPath));
                                    file2.createNewFile();
                                    FileUtil.copyFile(file1, file2);

                                    moveImage.setLocalPath(TrueManager.Md5String(localPath));
                                    shape.obj2Json(generator);
                                    moveImage.setLocalPath(localPath);
                                }
                            }

                        } else {
                            shape.obj2Json(generator);
                        }
                    }

                    List<MoveAttach> attachList = shapesHistory.getAttachShapes();
                    for (MoveAttach shape : attachList) {
                        String localPath = shape.getLocalPath();
                        if (!TextUtils.isEmpty(localPath)) {
                            File file1 = new File(localPath);
                            if (file1.exists()) {
                                File file2 = new File(resourcesDir, file1.getName());
                                file2.createNewFile();
                                FileUtil.copyFile(file1, file2);
                                shape.obj2Json(generator);
                            }
                        } else {
                            shape.obj2Json(generator);
                        }
                    }

                    generator.writeEndArray();
                    generator.writeEndObject();
                    generator.close();
                }
            }
        }

        File file = new File(fileDir, "contents");
        if (file.exists())
            file.delete();

        file.createNewFile();
        JsonFactory factory = new JsonFactory();
        JsonGenerator generator = factory.createJsonGenerator(file, JsonEncoding.UTF8);
        generator.writeStartObject();
        generator.writeObjectFieldStart("docinfo");
        String basicFile = "true";
        // As in zipTrueFile, only mode 10 copies the base file into resources and writes basicfile
        // "pdf"; the index matches the one placed inside archives, so readContentFile can read
        // either one.
        if (ToolBox.getInstance().getFileObject().getMode() == 10) {
            basicFile = "pdf";
            generator.writeStringField("basicpath", new File(ToolBox.getInstance().getFileObject().getTempFile()).getName());
            FileUtil.copyFile(new File(ToolBox.getInstance().getFileObject().getTempFile()), new File(resourcesDir, new File(ToolBox.getInstance().getFileObject().getTempFile()).getName()));
        } else {
            generator.writeStringField("basicpath", "");
        }
        generator.writeStringField("docid", "");
        generator.writeStringField("basicfile", basicFile);
        generator.writeStringField("title", ToolBox.getInstance().getFileObject().getFileTitle());
        generator.writeStringField("subtitle", "");
        generator.writeStringField("description", "");
        generator.writeStringField("keywords", "");
        generator.writeStringField("author", "");
        generator.writeNumberField("contentsdisplay", 1);
        generator.writeNumberField("version", 3);
        generator.writeStringField("lastmodifydate", DisplayUtil.getCurrentDate());
        generator.writeStringField("cover", "");
        generator.writeObjectFieldStart("contents");
        generator.writeStringField("title", "");
        generator.writeNumberField("num", 0);
        generator.writeNumberField("level", 1);
        generator.writeNumberField("link", 0);
        generator.writeEndObject();
        generator.writeEndObject();
        generator.writeArrayFieldStart("pages");
        for (FileObject.ContentPage page : pages) {
            generator.writeStartObject();
            generator.writeStringField("id", page.getFilename());
            generator.writeStringField("path", page.getFilename());
            generator.writeStringField("digest", "");
            generator.writeStringField("name", "");
            generator.writeStringField("page", "0");
            generator.writeEndObject();
        }
        generator.writeEndArray();
        generator.writeEndObject();
        generator.close();

        // The returned path is the kept folder itself; nothing is deleted here.
        return fileDir.getAbsolutePath();
    }
}
