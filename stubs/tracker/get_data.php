[
  {"label": "Bus stop", "time": 125},
  {"label": "Faculty of Engineering", "time": 300},
  {"label": "Faculty of Medicine", "time": 42},
  {"label": "Library", "time": 90},
  {"label": "Faculty of Science", "time": 0}
]
