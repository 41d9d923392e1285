package com.bravonex.cloudlib.template.loader;

import com.bravonex.cloudlib.template.TemplateInfo;

import java.util.ArrayList;
import java.util.List;

/** One category of cloud templates: its id, name and templates. */
public class TemplateCategory {
    public int id;
    public String name;
    public List<TemplateInfo> templates = new ArrayList<>();
}
