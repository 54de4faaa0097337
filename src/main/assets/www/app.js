// Shared by the pages: fills a list from the data that a bridge callback receives.
function preencher(id, dados, html, abrir) {
	var ul = document.getElementById(id);
	ul.innerHTML = '';
	dados.forEach(function (d) {
		var li = document.createElement('li');
		li.innerHTML = html(d);
		li.onclick = function () { abrir(d, li); };
		ul.appendChild(li);
	});
	return ul;
}
