/*
 * Serializable record for one audio file from MediaStore, filled by MyApplication.scanMusic: name
 * is the file name without extension, lrcName the track title, singer the artist and time the raw
 * duration string. toString lists every field, including ones that have no setter here.
 */
package iscon.dev.musicvideoeditor.vedioedit.bean;

import java.io.Serializable;

public class MusicInfo implements Serializable {

    int id;
    String path;
    String name;
    String pinyinHead;
    String singer;
    String albums;
    /**
     * Duration as the text MediaStore returned, never parsed here.
     */
    String time;
    int isLoved;
    String lrcName;
    int albumId; // AlbumId

    public void setId(int id) {
        this.id = id;
    }

    public int getAlbumId() {
        return albumId;
    }

    public void setAlbumId(int albumId) {
        this.albumId = albumId;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSinger() {
        return singer;
    }

    public void setSinger(String singer) {
        this.singer = singer;
    }

    public void setAlbums(String albums) {
        this.albums = albums;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setLrcName(String lrcname) {
        this.lrcName = lrcname;
    }

    @Override
    public String toString() {
        return "Music [id=" + id + ", ablumsid=" + albumId + ", islove="
                + isLoved + ", path=" + path + ", name=" + name
                + ", pinyinhead=" + pinyinHead + ", singer=" + singer
                + ", ablums=" + albums + ", time=" + time + ", lrcname="
                + lrcName + "]";
    }

}
