package com.melreren.charts;

public final class R {

    private R(){}
}
