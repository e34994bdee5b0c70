/*
 * Stand-in for the OpenAL audio library (libopenal.so) that the game engine links against.
 * The engine stand-in plays no sound, so this library is empty; Java only loads it.
 */
typedef int openal_stand_in;
