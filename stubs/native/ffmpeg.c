/*
 * Stand-in for the prebuilt native library libffmpeg.so, which AudioFileCut loads before
 * libdoodle-ringtone. It is empty: the cut itself runs Debian's ffmpeg program (doodle-ringtone.c).
 */
