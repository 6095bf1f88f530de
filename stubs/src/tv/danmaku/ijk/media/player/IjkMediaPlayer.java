// Stand-in for ijkplayer (tv.danmaku.ijk.media.player.IjkMediaPlayer, a native player): holds the data source and volume; no native library is loaded.
package tv.danmaku.ijk.media.player;

public class IjkMediaPlayer implements IMediaPlayer {

    private String dataSource;
    private float leftVolume = 1f;
    private float rightVolume = 1f;

    public static void loadLibrariesOnce(Object libLoader) {
    }

    public static void native_profileBegin(String libName) {
    }

    public static void native_profileEnd() {
    }

    public void setDataSource(String path) {
        this.dataSource = path;
    }

    @Override
    public String getDataSource() {
        return dataSource;
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        // Only stores the two values, which the getters below return; the ijkplayer class passes
        // them on to its native player.
        this.leftVolume = leftVolume;
        this.rightVolume = rightVolume;
    }

    public float getLeftVolume() {
        return leftVolume;
    }

    public float getRightVolume() {
        return rightVolume;
    }
}
