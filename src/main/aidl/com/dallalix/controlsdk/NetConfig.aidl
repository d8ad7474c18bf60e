package com.dallalix.controlsdk;

parcelable NetConfig;
