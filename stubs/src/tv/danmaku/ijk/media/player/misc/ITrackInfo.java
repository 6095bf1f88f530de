// Stand-in for ijkplayer (tv.danmaku.ijk.media.player.misc.ITrackInfo): a stream's description.
package tv.danmaku.ijk.media.player.misc;

public interface ITrackInfo {
    String getInfoInline();
}
